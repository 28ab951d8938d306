/*
 * Sends billing results to the game: each call becomes one JSON message for the game object that
 * handles payments, delivered through UnityPlayer.UnitySendMessage.
 */
package com.obsatix.base;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method targets the game object named by GAME_OBJECT, and the method name passed to
 * UnitySendMessage picks the handler on the game side; each payload is a JSON string built here,
 * except in LogTrackToUnity, which passes its text through.
 */
public class Payment {
    private static final String TAG = "Payment";
    public static final String GAME_OBJECT = "PaymentManager";

    /**
     * Turns the price list into one JSON array, for example
     * [{"ProductId":"gems_500","DisplayPrice":"$4.99","CurrencyCode":"USD","IsSubscription":false}];
     * an empty list sends [] to the game.
     */
    public static void nativeOnQueryedIapList(List<PurchasePriceInfo> iapList) {
        try {
            JSONArray list = new JSONArray();
            for (PurchasePriceInfo info : iapList) {
                list.put(new JSONObject()
                        .put("ProductId", info.ProductId)
                        .put("DisplayPrice", info.DisplayPrice)
                        .put("CurrencyCode", info.CurrencyCode)
                        .put("IsSubscription", info.IsSubscription));
            }
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnQueryedIapList", list.toString());
        } catch (JSONException e) {
            // On a JSON error nothing reaches the game; the error is only logged, so the game gets
            // no price list.
            Log.e(TAG, "nativeOnQueryedIapList: " + e.getMessage());
        }
    }

    /**
     * The string is forwarded unchanged, so the caller must already have built valid JSON for the
     * game.
     */
    public static void LogTrackToUnity(String json) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnLogTrack", json);
    }

    public static void callPayFailed(int code, String msg) {
        try {
            // With Android's org.json, putting a null value removes the key, so a null msg sends
            // only {"code":-999}.
            JSONObject json = new JSONObject().put("code", code).put("msg", msg);
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnPayFailed", json.toString());
        } catch (JSONException e) {
            Log.e(TAG, "callPayFailed: " + e.getMessage());
        }
    }

    public static void callPaySuccess(String orderId, String purchaseTime, String productId, String itemId,
                                      String originalJson, String signature, String uuid) {
        try {
            // The same null rule holds here: any null argument leaves its key out of the message.
            JSONObject json = new JSONObject()
                    .put("orderId", orderId)
                    .put("purchaseTime", purchaseTime)
                    .put("productId", productId)
                    .put("itemId", itemId)
                    .put("originalJson", originalJson)
                    .put("signature", signature)
                    .put("uuid", uuid);
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnPaySuccess", json.toString());
        } catch (JSONException e) {
            Log.e(TAG, "callPaySuccess: " + e.getMessage());
        }
    }
}
