/*
 * Turns a JSON asset into shop items in file order, each starting unpurchased.
 */
package com.hm.soft.mywallet.billing;

import android.content.Context;

import com.hm.soft.mywallet.model.ShopData.ShopItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class ItemLoader {

    /** Reads the shop items from assets/<name>.json: an array of {id, name, sku}. */
    public static ArrayList<ShopItem> loadItems(Context context, String name) throws IOException, JSONException {
        InputStream in = context.getAssets().open(name + ".json");
        // The \A delimiter makes the whole stream a single token, and an empty file makes next
        // throw NoSuchElementException.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        JSONArray array = new JSONArray(text);
        ArrayList<ShopItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // A missing id, name or sku, or an id that is not an integer, throws JSONException,
            // and no partial list is returned.
            items.add(new ShopItem(item.getInt("id"), item.getString("name"), item.getString("sku")));
        }
        return items;
    }
}
