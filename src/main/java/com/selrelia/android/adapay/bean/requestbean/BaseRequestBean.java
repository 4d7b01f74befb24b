/*
 * Base for request beans; it turns their fields into a string parameter map by reflection, reading
 * the fields declared on the runtime class and on its direct superclass.
 */
package com.selrelia.android.adapay.bean.requestbean;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建支付的对象Bean的基类
 */
public class BaseRequestBean {

    public Map<String, String> buildParamsMap(){
        Map<String, String> map = new HashMap<>();
        try {
            Field[] fields = this.getClass().getDeclaredFields();
            Class superClass = this.getClass().getSuperclass();
            if(superClass != null){
                Field[] superFields = superClass.getDeclaredFields();
                // Subclass fields come first, so a superclass field with the same name overwrites
                // the subclass value; static fields are included too.
                Field[] allFields = Arrays.copyOf(fields, fields.length + superFields.length);
                System.arraycopy(superFields, 0, allFields, fields.length, superFields.length);
                for(Field field : allFields){
                    field.setAccessible(true);
                    String name = field.getName();
                    Object value = field.get(this);
                    if(value != null){
                        // Null fields are skipped; other non-String values become fastjson JSON
                        // text, so an Integer 5 becomes "5".
                        map.put(name, value instanceof String ? (String)value : JSON.toJSONString(value));
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }
}
