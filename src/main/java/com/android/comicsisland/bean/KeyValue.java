package com.android.comicsisland.bean;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Thin generic wrapper around a Map, with a factory that parses a delimited string into
 * alternating keys and values.
 */
public class KeyValue<K,V> {

    Map<K,V> kvMap;
    public KeyValue(){
        this(new HashMap<K,V>());
    }

    public KeyValue(Map<K,V> map){
        this.kvMap = map;
    }

    public void put(K k,V v){
        kvMap.put(k,v);
    }
    public V get(K k){
        return kvMap.get(k);
    }

    public static KeyValue<String,String> from(String kvString,String regularExpression){
        KeyValue<String,String> keyValue = new KeyValue<>();
        if(TextUtils.isEmpty(kvString)||TextUtils.isEmpty(regularExpression)){
            return keyValue;
        }

        // Tokens pair up in order: "a,1,b,2" split on "," gives a=1 and b=2; an odd count such as
        // "a,1,b" maps the last key to null, and a repeated key keeps its later value.
        String[] kvs = kvString.split(regularExpression);
        for(int i=0;i<kvs.length;i++){
            if(i+1<kvs.length)
                keyValue.put(kvs[i],kvs[++i]);
            else
                keyValue.put(kvs[i],null);
        }
        return keyValue;
    }



}
