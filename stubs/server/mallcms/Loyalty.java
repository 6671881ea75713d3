/*
 * Part of the content server replacement (see ContentServer): the loyalty paths. Accounts (e-mail
 * and password, or a Facebook id) with their read marks, interests, favourite stores, won gifts, the
 * campaigns whose gift the desk has handed out ("taken") and push keys are kept in the loyalty part
 * of the data, in memory. A refused sign-in or registration answers uid "0" with the reason in "s";
 * a gift that is already won answers qr_gift_id "0".
 */
package mallcms;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Loyalty {
	private static final String INVALID_MAIL = "This e-mail address is not valid.";

	private Loyalty() {
	}

	static String answer(String action, JSONObject request, JSONObject loyalty) throws JSONException {
		JSONObject user = request.optJSONObject("user");
		JSONArray accounts = loyalty.getJSONArray("accounts");
		JSONObject account = user == null ? byUserId(accounts, request.optString("userid")) : byUserId(accounts, user.optString("userid"));
		switch (action) {
		case "login":
			if (user.optString("fb_access_token").isEmpty()) {
				return refusal("Facebook sign-in failed.");
			}
			if (account == null) {
				account = newAccount(accounts).put("facebookID", user.getString("userid"));
			}
			return userAnswer(account.put("pushkey", user.optString("pushkey")), loyalty);
		case "loginwithmail":
			account = byMail(accounts, user.optString("mail"));
			if (account == null || !account.getString("pass").equals(user.optString("pass"))) {
				return refusal("The e-mail address or the password is wrong.");
			}
			return userAnswer(account.put("pushkey", user.optString("pushkey")), loyalty);
		case "register":
			if (!hasValidMail(user)) {
				return refusal(INVALID_MAIL);
			} else if (byMail(accounts, user.getString("mail")) != null) {
				return refusal("This e-mail address is already registered.");
			}
			return userAnswer(profile(newAccount(accounts), user).put("pushkey", user.optString("pushkey")), loyalty);
		case "update":
			JSONObject sameMail = byMail(accounts, user.optString("mail"));
			if (!hasValidMail(user)) {
				return new JSONObject().put("status", "0").put("message", INVALID_MAIL).toString();
			} else if (account == null) {
				return new JSONObject().put("status", "0").put("message", "There is no such account.").toString();
			} else if (sameMail != null && sameMail != account) {
				return new JSONObject().put("status", "0").put("message", "This e-mail address is already registered.").toString();
			}
			profile(account, user);
			return new JSONObject().put("status", "1").toString();
		case "logout":
			if (account != null) {
				account.remove("pushkey");
			}
			return status(account != null);
		case "read":
			JSONObject read = user.getJSONObject("read");
			JSONObject marks = account.getJSONObject("read");
			if (!marks.has(read.getString("itemtype"))) {
				marks.put(read.getString("itemtype"), new JSONArray());
			}
			marks.getJSONArray(read.getString("itemtype")).put(read.getInt("itemid"));
			return status(true);
		case "interests":
			JSONArray selected = new JSONArray();
			for (JSONObject interest : ContentServer.list(user.getJSONArray("interests"))) {
				if (interest.getBoolean("isselected")) {
					selected.put(interest.getInt("id"));
				}
			}
			account.put("interests", selected);
			return status(true);
		case "favoritestores":
			JSONArray favorites = new JSONArray();
			for (JSONObject store : ContentServer.list(user.getJSONArray("favoritestores"))) {
				favorites.put(store.getInt("id"));
			}
			account.put("favorites", favorites);
			return status(true);
		case "qrsuccess":
			String campaign = String.valueOf(request.getInt("privatecampaignid"));
			if (account.getJSONObject("gifts").has(campaign)) {
				return new JSONObject().put("qr_gift_id", "0").toString();
			}
			String gift = "GIFT-" + account.getString("uid") + "-" + campaign;
			account.getJSONObject("gifts").put(campaign, gift);
			return new JSONObject().put("qr_gift_id", gift).toString();
		default:
			return null;
		}
	}

	/** The signed-in user with everything the app stores for it. */
	private static String userAnswer(JSONObject account, JSONObject loyalty) throws JSONException {
		JSONObject read = account.getJSONObject("read");
		JSONArray messages = new JSONArray();
		for (JSONObject message : ContentServer.list(loyalty.getJSONArray("messages"))) {
			messages.put(new JSONObject(message.toString()).put("is", contains(read.optJSONArray("PrivateMessage"), message.getInt("id"))));
		}
		JSONArray campaigns = new JSONArray();
		for (JSONObject campaign : ContentServer.list(loyalty.getJSONArray("campaigns"))) {
			int id = campaign.getInt("id");
			JSONObject item = new JSONObject(campaign.toString()).put("is", contains(read.optJSONArray("PrivateCampaign"), id))
					.put("small", "/campaigns/" + id + ".png").put("big", "/campaigns/" + id + "_big.png");
			if (campaign.getBoolean("qrenabled")) {
				String gift = account.getJSONObject("gifts").optString(String.valueOf(id));
				item.put("qrid", gift).put("qrwon", !gift.isEmpty()).put("qrtaken", contains(account.getJSONArray("taken"), id));
			}
			campaigns.put(item);
		}
		JSONArray interests = new JSONArray();
		for (JSONObject interest : ContentServer.list(loyalty.getJSONArray("interests"))) {
			interests.put(new JSONObject(interest.toString()).put("is", contains(account.getJSONArray("interests"), interest.getInt("id"))));
		}
		JSONArray favorites = new JSONArray();
		for (int sid : ContentServer.ints(account.getJSONArray("favorites"))) {
			favorites.put(new JSONObject().put("id", sid).put("t", ContentServer.find("stores", "sid", sid).getString("t")));
		}
		JSONObject user = new JSONObject().put("uid", account.getString("uid")).put("m", messages).put("c", campaigns).put("i", interests).put("fs", favorites);
		for (String key : new String[] { "name", "surname", "mail", "gender", "birthday" }) {
			user.put(key, account.optString(key));
		}
		return new JSONObject().put("user", user).toString();
	}

	private static JSONObject newAccount(JSONArray accounts) throws JSONException {
		JSONObject account = new JSONObject().put("uid", String.valueOf(101 + accounts.length())).put("interests", new JSONArray())
				.put("favorites", new JSONArray()).put("read", new JSONObject()).put("gifts", new JSONObject()).put("taken", new JSONArray());
		accounts.put(account);
		return account;
	}

	private static JSONObject profile(JSONObject account, JSONObject user) throws JSONException {
		for (String key : new String[] { "name", "surname", "mail", "pass", "gender", "birthday" }) {
			account.put(key, user.optString(key));
		}
		return account;
	}

	/** Register and update check the e-mail address the same way. */
	private static boolean hasValidMail(JSONObject user) {
		return user.optString("mail").matches(ContentServer.MAIL_PATTERN);
	}

	private static JSONObject byUserId(JSONArray accounts, String userId) throws JSONException {
		for (JSONObject account : ContentServer.list(accounts)) {
			if (userId.equals(account.getString("uid")) || userId.equals(account.optString("facebookID"))) {
				return account;
			}
		}
		return null;
	}

	private static JSONObject byMail(JSONArray accounts, String mail) throws JSONException {
		for (JSONObject account : ContentServer.list(accounts)) {
			if (mail.equalsIgnoreCase(account.optString("mail"))) {
				return account;
			}
		}
		return null;
	}

	private static boolean contains(JSONArray ids, int id) throws JSONException {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.getInt(i) == id) {
				return true;
			}
		}
		return false;
	}

	private static String refusal(String reason) throws JSONException {
		return new JSONObject().put("user", new JSONObject().put("uid", "0").put("s", reason)).toString();
	}

	private static String status(boolean status) throws JSONException {
		return new JSONObject().put("user", new JSONObject().put("status", status)).toString();
	}
}
