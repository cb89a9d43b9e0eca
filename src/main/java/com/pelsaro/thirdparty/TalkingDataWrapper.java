/*
 * Forwards account details and custom events to TalkingData game analytics, parsing the JSON
 * strings passed in from the game side. setAccount registers the account id and then copies any
 * optional keys it finds onto that account. onEvent turns the top-level entries of a JSON object
 * into a map and sends it under the given event name.
 */
package com.pelsaro.thirdparty;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkingDataWrapper {

    public static void setAccount(String accountId, String accountJsonStr) {
         // The account is registered before parsing, so the id is kept even for malformed JSON,
         // and fields set before a JSONException stay set.
         TDGAAccount account = TDGAAccount.setAccount(accountId);
         try {
             JSONObject json = new JSONObject(accountJsonStr);

             if (json.has("name"))
                 account.setAccountName(json.getString("name"));

             if (json.has("type")) {
                 int type = json.getInt("type");
                 // Only codes 0, 1 and 11 map to a type; any other value leaves the account type
                 // unchanged.
                 switch (type) {
                     case 0: // guest
                         account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
                         break;
                     case 1: // registered
                         account.setAccountType(TDGAAccount.AccountType.REGISTERED);
                         break;
                     case 11:
                         account.setAccountType(TDGAAccount.AccountType.TYPE1);
                         break;
                 }
             }

             if (json.has("level"))
                 account.setLevel(json.getInt("level"));

             if (json.has("sex")) {
                 int sex = json.getInt("sex");
                 // Only 1 and 2 name a gender; any other number, such as 0 or 3, is reported as
                 // UNKNOW.
                 switch (sex) {
                     case 1: // male
                        account.setGender(TDGAAccount.Gender.MALE);
                        break;
                     case 2: // female
                        account.setGender(TDGAAccount.Gender.FEMALE);
                        break;
                     default:
                        account.setGender(TDGAAccount.Gender.UNKNOW);
                 }
             }

             if (json.has("age"))
                 account.setAge(json.getInt("age"));

             if (json.has("server"))
                 account.setGameServer(json.getString("server"));
         } catch (JSONException e) {
             e.printStackTrace();
         }
    }

    public static void onEvent(String name, String eventValueJsonStr) {
       try {
           JSONObject eventValue = new JSONObject(eventValueJsonStr);
           // Values are copied as they are, so nested data stays as org.json objects; e.g.
           // {"a":1,"b":{"c":2}} maps a to 1 and b to a JSONObject.
           Map map = new HashMap<String, Object>();
           Iterator<String> iterator = eventValue.keys();
           while(iterator.hasNext()) {
               String key = iterator.next();
               Object value = eventValue.get(key);
               map.put(key, value);
           }
           TalkingDataGA.onEvent(name, map);
       } catch (JSONException e) {
           e.printStackTrace();
       }
    }

    public static String getDeviceId() {
        return TalkingDataGA.getDeviceId();
    }
}
