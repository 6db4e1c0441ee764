/*
 * Plain bean describing one file-processing record: its names, upload and completion times, owner
 * email, type, size, status, OCR language, page count, hash and version. Every field has a
 * matching getter and setter that keep the snake_case spelling. Under JavaBean naming the
 * properties are therefore seen as out_file_name and so on, not camel case.
 */
package com.zaldetra.pdfConverter.data;

public class GetFileHandleData {

    /**
     * The int and long fields are primitives, so an unset value reads as 0 and cannot be told
     * apart from a real zero.
     */
    private int id;
    private String out_file_name;
    /**
     * Both timestamps are plain longs with no unit given here; a record with no completion yet
     * still shows 0.
     */
    private long upload_time;
    private long completion_time;
    private String user_email;
    private String file_name;
    private int file_type;
    /**
     * The size is kept as a String, so any arithmetic or comparison needs the caller to parse it
     * first.
     */
    private String file_size;
    /**
     * Only the raw int is stored; no status values are defined in this class.
     */
    private int operation_status;
    private String ocr_language;
    private String out_file_type;
    private int pages;
    /**
     * Typed as Object, so any value is accepted and the caller must check or cast its runtime
     * type.
     */
    private Object pdf_id;
    private String file_hash;
    private int version;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOut_file_name() {
        return out_file_name;
    }

    public void setOut_file_name(String out_file_name) {
        this.out_file_name = out_file_name;
    }

    public long getUpload_time() {
        return upload_time;
    }

    public void setUpload_time(long upload_time) {
        this.upload_time = upload_time;
    }

    public long getCompletion_time() {
        return completion_time;
    }

    public void setCompletion_time(long completion_time) {
        this.completion_time = completion_time;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public int getOperation_status() {
        return operation_status;
    }

    public void setOperation_status(int operation_status) {
        this.operation_status = operation_status;
    }

    public String getOcr_language() {
        return ocr_language;
    }

    public void setOcr_language(String ocr_language) {
        this.ocr_language = ocr_language;
    }

    public String getOut_file_type() {
        return out_file_type;
    }

    public void setOut_file_type(String out_file_type) {
        this.out_file_type = out_file_type;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public Object getPdf_id() {
        return pdf_id;
    }

    public void setPdf_id(Object pdf_id) {
        this.pdf_id = pdf_id;
    }

    public String getFile_hash() {
        return file_hash;
    }

    public void setFile_hash(String file_hash) {
        this.file_hash = file_hash;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
