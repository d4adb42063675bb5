/*
 * Converts JSON array text from the web service into linked lists of Items, KeyWord or ContentItem
 * with Gson. Each call builds its own Gson instance.
 */
package com.obvizo.tingshumi.fantasy.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvizo.tingshumi.fantasy.model.ContentItem;
import com.obvizo.tingshumi.fantasy.model.KeyWord;

import java.lang.reflect.Type;
import java.util.LinkedList;

public class JsonUtils {

    public static LinkedList<Items> parseItem(String jsonData) {
        // The anonymous TypeToken subclass keeps the list's element type at runtime. Gson returns
        // null for null or empty input and throws on malformed text.
        Type listType = new TypeToken<LinkedList<Items>>() {}.getType();
        Gson gson = new Gson();
        return gson.fromJson(jsonData, listType);
    }

    public static LinkedList<KeyWord> parseKeyWord(String jsonData) {
        Type listType = new TypeToken<LinkedList<KeyWord>>() {}.getType();
        Gson gson = new Gson();
        return gson.fromJson(jsonData, listType);
    }
    
    public static LinkedList<ContentItem> parseContent(String jsonData) {
        Type listType = new TypeToken<LinkedList<ContentItem>>() {}.getType();
        Gson gosn = new Gson();
        return gosn.fromJson(jsonData, listType);
    }  
}
