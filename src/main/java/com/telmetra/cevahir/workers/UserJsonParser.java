/*
 * Turns server JSON replies about the loyalty user into booleans, strings or saved model rows. The
 * status parsers fall back to false or an empty string when the JSON cannot be read. The cms
 * parsers return a Pair that holds the user on success, the server's message on a "0" reply, or
 * two nulls on a JSON error. When a known user is refreshed, removeUserRelations first deletes its
 * campaigns, interests, stores and messages, and handleUserRelations then rebuilds them from the
 * "m", "c", "i" and "fs" arrays under "user", so a refresh replaces the rows rather than adding to
 * them.
 */
package com.telmetra.cevahir.workers;

import android.util.Log;
import android.util.Pair;

import com.telmetra.cevahir.model.loyalty.PrivateCampaign;
import com.telmetra.cevahir.model.loyalty.PrivateInterest;
import com.telmetra.cevahir.model.loyalty.PrivateMessage;
import com.telmetra.cevahir.model.loyalty.PrivateStore;
import com.telmetra.cevahir.model.loyalty.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserJsonParser {
	public UserJsonParser() {
		
	}
	
	/**
	 * Returns true only when the integer "status" is 1; a missing or non-numeric status, or text
	 * that is not JSON, gives false.
	 */
	public Boolean parseEbultenResponse(String responseText) {
		Boolean result = false;
		try {
			JSONObject response = new JSONObject(responseText);
			int status = response.getInt("status");
			if (status == 1) {
				result = true;
			}
			else {
				result = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	public Boolean parseUserLogoutResponse(String responseText) {
		Boolean result = false;
		try {
			JSONObject response = new JSONObject(responseText);
			JSONObject userObject = response.getJSONObject("user");
			// Reads the boolean "status" inside the "user" object, as the interest and favorite
			// parsers below also do; any JSON error gives false.
			result = userObject.getBoolean("status");
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	public String parseQrSuccessResponse(String responseText) {
		String result = "";
		try {
			JSONObject response = new JSONObject(responseText);
			// The same empty string is returned for a missing "qr_gift_id" and for text that is
			// not JSON.
			result = response.getString("qr_gift_id");
		} catch (JSONException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	
	public Boolean parseInterestUpdateResponse (String responseText) {
		Boolean result = false;
		try {
			JSONObject response = new JSONObject(responseText);
			JSONObject userObject = response.getJSONObject("user");
			result = userObject.getBoolean("status");
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public Boolean parseFavoriteUpdateResponse (String responseText) {
		Boolean result = false;
		try {
			JSONObject response = new JSONObject(responseText);
			JSONObject userObject = response.getJSONObject("user");
			result = userObject.getBoolean("status");
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
		
	/**
	 * Returns the same User instance it was given, after its relation rows have been deleted and
	 * rebuilt from the response.
	 */
	public User parseFacebookLoginResponse(String responseText, User user) {
		removeUserRelations(user);		
		handleUserRelations(responseText, user);
		return user;
	}
	
	public Pair<User,String> parseCmsUserUpdateResponse(String responseText, User user) {
		Pair<User,String> retPair;
		
		try {
			JSONObject response = new JSONObject(responseText);
			String status = response.getString("status");
			// A "status" of "0" is a rejection: the pair carries only the server's "message", and
			// the user is left unsaved; any other status marks the user as cms and saves it.
			if (status.equalsIgnoreCase("0")) {
				retPair = new Pair<User, String>(null, response.getString("message"));
			}
			else {
				user.userType = "cms";
				user.save();
				retPair = new Pair<User, String>(user, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			retPair = new Pair<User, String>(null, null);
		}
		
		return retPair;
	}
	
	public Pair<User,String> parseCmsUserCreateResponse(String responseText, User user) {
		Pair<User,String> retPair;
		
		try {
			JSONObject response = new JSONObject(responseText);
			String userID = response.getJSONObject("user").getString("uid");
			// A "uid" of "0" means the server refused, and "s" inside "user" carries its message.
			if (userID.equalsIgnoreCase("0")) {
				retPair = new Pair<User, String>(null, response.getJSONObject("user").getString("s"));
			}
			else {
				user.userType = "cms";
				user.cmsID = userID;  
				// Saved first, as createNewCmsUser does, so the relations point at the user's row.
				user.save();
				handleUserRelations(responseText, user);
				retPair = new Pair<User, String>(user, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			retPair = new Pair<User, String>(null, null);
		}
		
		return retPair;
	}
	
	public Pair<User,String> parseCmsUserLoginResponse(String responseText, String password) {
		Pair<User,String> retPair;
		
		try {
			JSONObject response = new JSONObject(responseText);
			String userID = response.getJSONObject("user").getString("uid");
			if (userID.equalsIgnoreCase("0")) {
				retPair = new Pair<User, String>(null, response.getJSONObject("user").getString("s"));
			}
			else {
				// User.getUser supplies the locally stored user, or null when there is none.
				User user = User.getUser();
				if (user == null) {
					// The password is stored only on a newly created user; the same-user branch
					// below leaves the stored password as it is.
					user = createNewCmsUser(responseText, password);
				}
				else {
					if (!userID.equalsIgnoreCase(user.cmsID)) {
						//user change, delete old datas, delete user, create new user
						removeUser(user);
						user = createNewCmsUser(responseText, password);
					}
					else {
						//same user, handle relations and continue
						removeUserRelations(user);
						handleUserRelations(responseText, user);
					}
				}
				retPair = new Pair<User, String>(user, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			retPair = new Pair<User, String>(null, null);
		}
		
		return retPair;
	}
	
	// private functions
	private void removeUser(User user) {
		// Relations are deleted before the user row, so no campaign, interest, store or message is
		// left pointing at a deleted user.
		removeUserRelations(user);
		user.delete();
	}
	
	private void removeUserRelations(User user) {
    	for (PrivateCampaign pc: user.privatecampaigns()) {
    		pc.delete();
    	}
    	for (PrivateInterest pi: user.privateinterests()) {
    		pi.delete();
    	}
    	for (PrivateStore ps: user.privatestores()) {
    		ps.delete();
    	}
    	for (PrivateMessage pm: user.privatemessages()) {
    		pm.delete();
    	}		
	}
	
	private void handleUserRelations(String responseText, User user) {
		
		try {
			JSONObject response = new JSONObject(responseText);
			// All four arrays are fetched before any row is saved, so a reply missing one of them
			// saves nothing; a bad entry inside a loop stops the method at that entry, and the
			// rows saved before it remain.
			JSONArray privateMessages = response.getJSONObject("user").getJSONArray("m");
			JSONArray privateCampaigns = response.getJSONObject("user").getJSONArray("c");
			JSONArray privateInterests = response.getJSONObject("user").getJSONArray("i");
			JSONArray privateStores = response.getJSONObject("user").getJSONArray("fs");
			
			Log.d("handleUserRelations", "part 1");
			
			for (int i=0;i < privateMessages.length();i++) {
				JSONObject aPrivMessageJson = privateMessages.getJSONObject(i);
				PrivateMessage pm = new PrivateMessage();
				pm.privatemessageid = aPrivMessageJson.getInt("id");
				pm.title = replaceInvalidContent(aPrivMessageJson.getString("t"));
				pm.explanation = replaceInvalidContent(aPrivMessageJson.getString("e"));
				pm.isread = aPrivMessageJson.getBoolean("is");
				pm.user = user;
				pm.save();
			}
			
			Log.d("handleUserRelations", "part 2");
			
			for (int i=0;i < privateCampaigns.length();i++) {
				JSONObject aPrivCampaignJson = privateCampaigns.getJSONObject(i);
				PrivateCampaign pc = new PrivateCampaign();
				pc.privatecampaignid = aPrivCampaignJson.getInt("id");
				pc.title = replaceInvalidContent(aPrivCampaignJson.getString("t"));
				pc.explanation = replaceInvalidContent(aPrivCampaignJson.getString("e"));
				pc.isread = aPrivCampaignJson.getBoolean("is");
				pc.big_image = aPrivCampaignJson.getString("big");
				pc.small_image = aPrivCampaignJson.getString("small");
				pc.start_time = aPrivCampaignJson.getString("start");
				pc.end_time = aPrivCampaignJson.getString("end");
				pc.qr_code_enabled = aPrivCampaignJson.getBoolean("qrenabled");
				// The six QR fields are read only when "qrenabled" is true; otherwise they keep
				// PrivateCampaign's defaults.
				if (pc.qr_code_enabled) {
					pc.qr_code = aPrivCampaignJson.getString("qr");
					pc.qr_code_success = aPrivCampaignJson.getString("qrsuccess");
					pc.qr_code_hint = aPrivCampaignJson.getString("qrhint");
					pc.qr_gift_id = aPrivCampaignJson.getString("qrid");
					pc.qr_gift_taken = aPrivCampaignJson.getBoolean("qrtaken");
					pc.qr_gift_won = aPrivCampaignJson.getBoolean("qrwon");
				}
				pc.user = user;
				pc.save();				
			}
			
			Log.d("handleUserRelations", "part 3");
			
			for (int i=0;i < privateInterests.length();i++) {
				JSONObject aPrivInterestJson = privateInterests.getJSONObject(i);
				PrivateInterest pi = new PrivateInterest();
				pi.privateinterestid = aPrivInterestJson.getInt("id");
				pi.title = replaceInvalidContent(aPrivInterestJson.getString("t"));
				pi.isselected = aPrivInterestJson.getBoolean("is");
				pi.user = user;
				pi.save();
			}
			
			Log.d("handleUserRelations", "part 4");
			
			for (int i=0;i < privateStores.length();i++) {
				JSONObject aPrivStoreJson = privateStores.getJSONObject(i);
				PrivateStore ps = new PrivateStore();
				ps.storeid = aPrivStoreJson.getInt("id");
				ps.name = replaceInvalidContent(aPrivStoreJson.getString("t"));
				ps.user = user;
				ps.save();
			}
			
			// The user is saved last, after every relation row, and only when all four loops
			// finish without a JSON error.
			user.save();
		} catch(JSONException e) {
			e.printStackTrace();
		}		
	}
	
	private User createNewCmsUser(String responseText, String password) {
		User user = new User();
		user.userType = "cms";

		try {
			JSONObject response = new JSONObject(responseText);
			JSONObject userInfoResponse = response.getJSONObject("user");
			user.cmsID = userInfoResponse.getString("uid");  
			user.cmsPassword = password;
			user.name = userInfoResponse.getString("name");
			user.surname = userInfoResponse.getString("surname");
			user.mail = userInfoResponse.getString("mail");
			user.gender = userInfoResponse.getString("gender");
			user.birthday = userInfoResponse.getString("birthday");
		} catch (JSONException e) {
			// A JSON error keeps whatever fields were read before it; the user is still saved and
			// its relations are still parsed.
			e.printStackTrace();
		}
		
		user.save();
		handleUserRelations(responseText, user);
		
		return user;
	}
	
	/**
	 * "&amp;" is replaced first, so "&amp;quot;" becomes "&quot;" and then a double quote. Only
	 * these three entities are decoded.
	 */
	private String replaceInvalidContent(String inContent) {
		// replaceAll takes regular expressions, but none of these three patterns holds a special
		// character, so each one matches literally.
		return inContent.replaceAll("&amp;", "&").replaceAll("&#x27;", "'").replaceAll("&quot;", "\"");
	}
}
