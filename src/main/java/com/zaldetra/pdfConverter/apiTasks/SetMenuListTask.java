/*
 * Fetches the list of purchasable price options for the current session token. The response is
 * decoded twice: first as a StringBean, then its info string is parsed as a JSON array of
 * SetMenuEntity through the nested Gson list helper.
 */
package com.zaldetra.pdfConverter.apiTasks;

import com.ejlchina.okhttps.HttpCall;
import com.google.gson.reflect.TypeToken;
import com.zaldetra.pdfConverter.commons.http.HttpHelper;
import com.zaldetra.pdfConverter.commons.json.AbstractGsonListT;
import com.zaldetra.pdfConverter.commons.json.JsonUtil;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.doo.SetMenuEntity;
import com.zaldetra.pdfConverter.responseBean.StringBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

public class SetMenuListTask extends Service<List<SetMenuEntity>> {

    private static final Logger logger = Logger.getLogger(SetMenuListTask.class);


    /**
     * Supplies a TypeToken so Gson knows the full generic element type, which plain List.class
     * would lose to erasure.
     */
    private static class AbstractSetMenuList extends AbstractGsonListT<SetMenuEntity> {
        @Override
        public Type getT() {
            return new TypeToken<List<SetMenuEntity>>(){}.getType();
        }

        /**
         * Only delegates to the base parser; the type it uses comes from getT above.
         */
        @Override
        public List<SetMenuEntity> getListFromGson(String str) {
            return super.getListFromGson(str);
        }
    }

    @Override
    protected Task<List<SetMenuEntity>> createTask() {
        return new Task<List<SetMenuEntity>>() {
            @Override
            protected List<SetMenuEntity> call() throws Exception {

                List<SetMenuEntity> setMenuEntities = null;
                HashMap<String,String> params=new HashMap<>();
                params.put("token", AppConfig.getConfig().getToken());

                HttpCall call = HttpHelper.get("payPdfConverter/getPayList",params);

                // When the HTTP check fails the method falls through and returns the initial null.
                if(HttpHelper.checkHttpCall(call)){

                    String json = call.getResult().getBody().toString();
                    // info is itself a JSON string holding the array, so it needs a second parse
                    // below.
                    StringBean stringBean1 = JsonUtil.parse(json,StringBean.class);
                    if(stringBean1.getInfo().isEmpty()){    //如果info为空，则说明没有数据
                        return null;
                    }

                    AbstractSetMenuList abstractSetMenuList = new AbstractSetMenuList();
                    setMenuEntities = abstractSetMenuList.getListFromGson(stringBean1.getInfo());

                }

                // Null means either a failed request or an empty info; callers cannot tell the two
                // apart from the result.
                return setMenuEntities;
            }
        };
    }
}
