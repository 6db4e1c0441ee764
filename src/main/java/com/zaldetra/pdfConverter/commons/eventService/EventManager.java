/*
 * Keeps one static map from tag strings to observer lists that the whole process shares.
 * registerEvent adds an observer under a tag, and dispatchEvent hands the data to each observer of
 * that tag. removeEvent drops one observer and removeAllEventByTag drops the whole tag. Unknown
 * tags and duplicate registrations are only logged.
 */
package com.zaldetra.pdfConverter.commons.eventService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

// 注册式事件管理,按tag分发给已注册的监听者
public class EventManager {

    private static final Logger logger = Logger.getLogger(EventManager.class);

    private static final ConcurrentHashMap<String, List<Observer>> eventMap = new ConcurrentHashMap<>();

    public static void dispatchEvent(String tag, Object data){
        if(eventMap.containsKey(tag)){
            List<Observer> observerList = eventMap.get(tag);
            // Observers run one after another on the caller's thread, in the order they were
            // registered.
            observerList.forEach(observer -> observer.onEvent(data));
        }else{
            logger.warn("事件不存在!" + tag);
        }
    }

    public static void registerEvent(String tag, Observer observer){
        if(!eventMap.containsKey(tag)){
            eventMap.put(tag, new ArrayList<>());
        }
        // Duplicates are found through equals, so an observer is kept at most once per tag.
        if(!eventMap.get(tag).contains(observer)){
            eventMap.get(tag).add(observer);
        }else {
            logger.warn("该事件已监听");
        }
    }

    public static void removeEvent(String tag, Observer observer){
        if(eventMap.containsKey(tag) && eventMap.get(tag).contains(observer)){
            eventMap.get(tag).remove(observer);
        }else {
            logger.warn("不存在事件:" + tag + ",或者监听者:" + observer.getClass().getName());
        }
    }

    public static void removeAllEventByTag(String tag){
        if(eventMap.containsKey(tag)){
            eventMap.get(tag).clear();
            eventMap.remove(tag);
        }else {
            logger.warn("不存在事件:" + tag);
        }
    }

}
