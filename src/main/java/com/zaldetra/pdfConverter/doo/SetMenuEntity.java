/*
 * Plain bean for one recharge option: id, amount, days text, activity text, time type, purchase
 * time, new-user flag and countdown. All fields are boxed types, so a value that was never set is
 * null rather than zero or false.
 */
package com.zaldetra.pdfConverter.doo;

/**
 * 充值配置
 */
public class SetMenuEntity {
    /**
     * Unboxing a null Integer, Double, Boolean or Long, for example assigning getId() to an int,
     * throws NullPointerException, so check for null first.
     */
    private Integer id;
    /**
     * The price is a Double, so decimal amounts carry binary rounding and may need formatting
     * before display.
     */
    private Double amount;
    private String days_info;
    private String activity_information;
    private Integer time_type;
    private Integer buy_time;
    /**
     * Boolean wrapper with three states: true, false or null when the value is absent.
     */
    private Boolean new_people;
    private Long countdown_time;

    public Long getCountdown_time() {
        return countdown_time;
    }

    public void setCountdown_time(Long countdown_time) {
        this.countdown_time = countdown_time;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getDays_info() {
        return days_info;
    }

    public void setDays_info(String days_info) {
        this.days_info = days_info;
    }

    public String getActivity_information() {
        return activity_information;
    }

    public void setActivity_information(String activity_information) {
        this.activity_information = activity_information;
    }

    public Integer getTime_type() {
        return time_type;
    }

    public void setTime_type(Integer time_type) {
        this.time_type = time_type;
    }

    public Integer getBuy_time() {
        return buy_time;
    }

    public void setBuy_time(Integer buy_time) {
        this.buy_time = buy_time;
    }

    public Boolean getNew_people() {
        return new_people;
    }

    public void setNew_people(Boolean new_people) {
        this.new_people = new_people;
    }
}
