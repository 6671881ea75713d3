/*
 * Turns server JSON responses into saved model records for an AvmItem and its content, and returns
 * lists of those records. Most methods first delete the AvmItem's existing records of one kind and
 * then parse a JSON array, saving each new record linked to the AvmItem found by avm_id. Nested
 * location, floor, image and video records are saved after their parent so they can reference it.
 * Stores are merged incrementally by store id under a version header, and AvmItems are matched by
 * avmid. A JSONException is printed and stops parsing, so records deleted beforehand stay deleted
 * and only records parsed before the failure remain.
 */
package com.telmetra.cevahir.workers;

import android.util.Log;

import com.telmetra.cevahir.model.AvmCategoryItem;
import com.telmetra.cevahir.model.AvmCinemaItem;
import com.telmetra.cevahir.model.AvmEventItem;
import com.telmetra.cevahir.model.AvmFunItem;
import com.telmetra.cevahir.model.AvmHizmetItem;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.model.AvmPromotionItem;
import com.telmetra.cevahir.model.AvmStoreItem;
import com.telmetra.cevahir.model.FloorItem;
import com.telmetra.cevahir.model.GalleryItem;
import com.telmetra.cevahir.model.GuncelItem;
import com.telmetra.cevahir.model.ImageGalleryItem;
import com.telmetra.cevahir.model.ImageItem;
import com.telmetra.cevahir.model.LocationItem;
import com.telmetra.cevahir.model.VideoGalleryItem;
import com.telmetra.cevahir.model.VideoItem;
import com.telmetra.cevahir.model.shortestpath.FloorSP;
import com.telmetra.cevahir.model.shortestpath.ShortestPath;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so every method works only on its arguments and the stored records.
 */
public class AvmJSONParser {

	public AvmJSONParser() {

	}

	/**
	 * Merges a JSON array of AvmItem objects into all stored AvmItems and returns that combined
	 * list. An entry whose avmid matches a stored item updates that item in place, and any other
	 * entry becomes a new item. An empty array "[]" returns the stored list unchanged; after a
	 * parse error, entries handled so far keep their updates and the rest are skipped.
	 */
	public List<AvmItem> parseAvmResponse(String response) {

		// The list from getAll also serves as the result, so stored items that are absent from the
		// response are kept and never deleted.
		List<AvmItem> avmList = AvmItem.getAll();

		try {
			
			JSONArray avmJSONList = new JSONArray(response);

			for (int i = 0; i < avmJSONList.length(); i++) {

				JSONObject avmJSONObj = avmJSONList.getJSONObject(i);
				// avmid is read here only to find a stored match; arrangeAvmItem reads it again to
				// set the field.
				Integer avmID = avmJSONObj.getInt("avmid");

				// Is this AvmItem is new or not?
				AvmItem avmItem = null;
				// Linear search for each entry, so n entries checked against m stored items cost
				// up to n*m comparisons.
				for (AvmItem oldAvmItem : avmList) {
					if (oldAvmItem.avmid == avmID) {
						avmItem = oldAvmItem;
						break;
					}
				}

				if (avmItem == null) { // This is a new AvmItem
					avmItem = new AvmItem();
					arrangeAvmItem(avmItem, avmJSONObj);
					// A new mall whose fields failed to parse was never saved and is left out.
					if (avmItem.getId() != null)
						avmList.add(avmItem);
				} else {
					// Fields assigned before a failure inside arrangeAvmItem change in memory, but
					// they are stored only if its save call was reached.
					arrangeAvmItem(avmItem, avmJSONObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return avmList;

	}

	/**
	 * Replaces every AvmFunItem of the AvmItem with avm_id by the entries of a JSON array, each
	 * entry carrying its own location array under "ls". The looked-up AvmItem is used at once, so
	 * avm_id must name a stored one.
	 */
	public List<AvmFunItem> parseAvmFunResponse(String response, int avm_id) {
		AvmItem avmItem = AvmItem.getOne(avm_id);
		List<AvmFunItem> funList = avmItem.funitems();

		// Delete all old AvmFunItems
		for (AvmFunItem avmFunItem : funList) {

			// Location records point at their AvmFunItem, so they are removed before the item
			// itself.
			List<LocationItem> locationList = avmFunItem.locationitems();
			for (LocationItem locationItem : locationList) {
				locationItem.delete();
			}
			avmFunItem.delete();
		}
		// The list returned by funitems is emptied and reused as the result.
		funList.clear();

		try {
			JSONArray avmFunJSONList = new JSONArray(response);

			// Parse all new AvmFunItems
			for (int i = 0; i < avmFunJSONList.length(); i++) {
				JSONObject jsonObj = avmFunJSONList.getJSONObject(i);

				AvmFunItem avmFunItem = new AvmFunItem();
				avmFunItem.funid = jsonObj.getInt("fid");
				avmFunItem.storeid = jsonObj.getInt("sid");
				avmFunItem.storename = replaceInvalidContent(jsonObj
						.getString("sname"));
				avmFunItem.title = replaceInvalidContent(jsonObj.getString("t"));
				avmFunItem.explanation = replaceInvalidContent(jsonObj
						.getString("e"));
				avmFunItem.title_eng = replaceInvalidContent(jsonObj
						.getString("teng"));
				avmFunItem.explanation_eng = replaceInvalidContent(jsonObj
						.getString("eeng"));
				avmFunItem.small_image = jsonObj.getString("small");
				avmFunItem.big_image = jsonObj.getString("big");
				avmFunItem.avmitem = avmItem;
				// Saved before its locations so each LocationItem refers to a stored parent.
				avmFunItem.save();

				// Parse LocationItems of AvmFunItem and save it
				JSONArray locationJSONList = jsonObj.getJSONArray("ls");
				for (int j = 0; j < locationJSONList.length(); j++) {
					JSONObject chieldJSONObject = locationJSONList
							.getJSONObject(j);
					LocationItem locationItem = new LocationItem();
					locationItem.x = chieldJSONObject.getInt("x");
					locationItem.y = chieldJSONObject.getInt("y");
					locationItem.z = chieldJSONObject.getInt("z");
					locationItem.avmfunitem = avmFunItem;
					locationItem.save();
				}

				// Added only after all of its locations parsed; if a location fails, this item
				// stays saved in storage but is missing from the returned list.
				funList.add(avmFunItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return funList;
	}

	/**
	 * Follows the same delete-then-rebuild cycle as the other list parsers, but the response is a
	 * JSON object whose item array sits under the key "s".
	 */
	public List<AvmCinemaItem> parseAvmCinemaResponse(String response,
			int avm_id) {
		AvmItem avmItem = AvmItem.getOne(avm_id);
		List<AvmCinemaItem> cinemaList = avmItem.cinemaitems();

		// Delete all old AvmCinemaItems
		for (AvmCinemaItem avmCinemaItem : cinemaList) {
			avmCinemaItem.delete();
		}
		cinemaList.clear();

		try {
			JSONObject avmCinemaJSONList1 = new JSONObject(response);
			JSONArray avmCinemaJSONList = avmCinemaJSONList1.getJSONArray("s");
			// Parse all new AvmCinemaItems
			for (int i = 0; i < avmCinemaJSONList.length(); i++) {
				JSONObject jsonObj = avmCinemaJSONList.getJSONObject(i);

				AvmCinemaItem avmCinemaItem = new AvmCinemaItem();
				avmCinemaItem.cinemaid = jsonObj.getInt("id");
				avmCinemaItem.trailer = jsonObj.getString("v");
				avmCinemaItem.title = replaceInvalidContent(jsonObj.getString("t"));
				avmCinemaItem.explanation = replaceInvalidContent(jsonObj.getString("e"));
				// Inside each entry, the key "s" holds a plain string for seans, separate from the
				// outer "s" array.
				avmCinemaItem.seans = jsonObj.getString("s");
				avmCinemaItem.genre = replaceInvalidContent(jsonObj.getString("g"));
				avmCinemaItem.director = replaceInvalidContent(jsonObj.getString("d"));
				avmCinemaItem.casting = replaceInvalidContent(jsonObj.getString("c"));
				avmCinemaItem.big_image = jsonObj.getString("i");
				avmCinemaItem.avmitem = avmItem;
				avmCinemaItem.save();

				cinemaList.add(avmCinemaItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cinemaList;
	}

	/**
	 * Follows the same delete-then-rebuild cycle as the event parser, for AvmPromotionItems read
	 * with the keys "pid" and "sid".
	 */
	public List<AvmPromotionItem> parseAvmPromotionResponse(String response,
			int avm_id) {
		AvmItem avmItem = AvmItem.getOne(avm_id);
		List<AvmPromotionItem> promotionList = avmItem.promotionitems();


		// Delete all old AvmPromotionItems
		for (AvmPromotionItem promotionItem : promotionList) {
			promotionItem.delete();
		}
		promotionList.clear();

		try {
			JSONArray avmPromotionJSONList = new JSONArray(response);

			// Parse all new AvmPromotionItems
			for (int i = 0; i < avmPromotionJSONList.length(); i++) {
				JSONObject jsonObj = avmPromotionJSONList.getJSONObject(i);

				AvmPromotionItem avmPromotionItem = new AvmPromotionItem();
				avmPromotionItem.promotionid = jsonObj.getInt("pid");
				avmPromotionItem.storeid = jsonObj.getInt("sid");
				avmPromotionItem.title = replaceInvalidContent(jsonObj
						.getString("t"));
				avmPromotionItem.explanation = replaceInvalidContent(jsonObj
						.getString("e"));
				avmPromotionItem.start_time = jsonObj.getString("start");
				avmPromotionItem.end_time = jsonObj.getString("end");
				avmPromotionItem.storename = replaceInvalidContent(jsonObj
						.getString("sname"));
				avmPromotionItem.small_image = jsonObj.getString("small");
				avmPromotionItem.big_image = jsonObj.getString("big");
				avmPromotionItem.avmitem = avmItem;
				avmPromotionItem.save();
				promotionList.add(avmPromotionItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return promotionList;
	}

	/**
	 * Deletes all AvmEventItems of the AvmItem with avm_id, then saves one new AvmEventItem per
	 * array entry, keyed by "eid".
	 */
	public List<AvmEventItem> parseAvmEventResponse(String response, int avm_id) {
		AvmItem avmItem = AvmItem.getOne(avm_id);
		List<AvmEventItem> eventList = avmItem.eventitems();


		// Delete all old AvmEventItems
		for (AvmEventItem eventItem : eventList) {
			eventItem.delete();
		}
		eventList.clear();

		try {
			JSONArray avmEventJSONList = new JSONArray(response);

			// Parse all new AvmEventItems
			for (int i = 0; i < avmEventJSONList.length(); i++) {
				JSONObject jsonObj = avmEventJSONList.getJSONObject(i);

				AvmEventItem avmEventItem = new AvmEventItem();
				avmEventItem.eventid = jsonObj.getInt("eid");
				avmEventItem.title = replaceInvalidContent(jsonObj
						.getString("t"));
				avmEventItem.explanation = replaceInvalidContent(jsonObj
						.getString("e"));
				avmEventItem.start_time = jsonObj.getString("start");
				avmEventItem.end_time = jsonObj.getString("end");
				avmEventItem.small_image = jsonObj.getString("small");
				avmEventItem.big_image = jsonObj.getString("big");
				avmEventItem.avmitem = avmItem;
				avmEventItem.save();
				eventList.add(avmEventItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return eventList;
	}

	/**
	 * Rebuilds both AvmEventItems and AvmPromotionItems from one mixed JSON array and returns them
	 * together as GuncelItems in response order. Both kinds are deleted up front, even when the
	 * response holds only one kind.
	 */
	public List<GuncelItem> parseAvmOfferAndEventResponse(String response,
			int avm_id) {
		AvmItem avmItem = AvmItem.getOne(avm_id);
		List<AvmEventItem> eventList = avmItem.eventitems();


		// Delete all old AvmEventItems
		for (AvmEventItem eventItem : eventList) {
			eventItem.delete();
		}

		List<AvmPromotionItem> promotionList = avmItem.promotionitems();
		// Delete all old AvmPromotionItems
		for (AvmPromotionItem promotionItem : promotionList) {
			promotionItem.delete();
		}

		eventList.clear();
		promotionList.clear();
		// A fresh list is returned because events and promotions come back together; the two
		// cleared lists are not refilled.
		List<GuncelItem> guncelList = new ArrayList<GuncelItem>();

		try {
			
			
			JSONArray guncelJSONList = new JSONArray(response);

			// Parse all new AvmEventItems and AvmPromotionItems
			for (int i = 0; i < guncelJSONList.length(); i++) {
				JSONObject jsonObj = guncelJSONList.getJSONObject(i);
				
				// The "i" field picks the type: "EventItem" in any letter case makes an event, and
				// any other value makes a promotion. Both kinds read their id from "id" here, not
				// from "eid" or "pid".
				if (jsonObj.getString("i").equalsIgnoreCase("EventItem")) {
					AvmEventItem avmEventItem = new AvmEventItem();
					avmEventItem.eventid = jsonObj.getInt("id");
					avmEventItem.title = replaceInvalidContent(jsonObj.getString("t"));
					avmEventItem.explanation = replaceInvalidContent(jsonObj.getString("e"));
					avmEventItem.start_time = jsonObj.getString("start");
					avmEventItem.end_time = jsonObj.getString("end");
					avmEventItem.small_image = jsonObj.getString("small");
					avmEventItem.big_image = jsonObj.getString("big");
					avmEventItem.avmitem = avmItem;
					avmEventItem.save();
					// An item whose title is empty after entity replacement is still saved but
					// left out of the returned list.
					if(!avmEventItem.title.equals("")){
						guncelList.add(avmEventItem);
					}
				} else {
					AvmPromotionItem avmPromotionItem = new AvmPromotionItem();
					avmPromotionItem.promotionid = jsonObj.getInt("id");
					avmPromotionItem.storeid = jsonObj.getInt("sid");
					avmPromotionItem.title = replaceInvalidContent(jsonObj.getString("t"));
					avmPromotionItem.explanation = replaceInvalidContent(jsonObj.getString("e"));
					avmPromotionItem.start_time = jsonObj.getString("start");
					avmPromotionItem.end_time = jsonObj.getString("end");
					avmPromotionItem.storename = replaceInvalidContent(jsonObj.getString("sname"));
					avmPromotionItem.small_image = jsonObj.getString("small");
					avmPromotionItem.big_image = jsonObj.getString("big");
					avmPromotionItem.avmitem = avmItem;
					avmPromotionItem.save();
					if(!avmPromotionItem.title.equals("")){
						guncelList.add(avmPromotionItem);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return guncelList;
	}

	/**
	 * Replaces AvmHizmetItems and their locations in the same way as the fun parser, but finds old
	 * locations through LocationItem.getAllHizmetLocations and stores only a small image.
	 */
	public List<AvmHizmetItem> parseAvmHizmetResponse(String response,
			int avm_id) {
		AvmItem avmItem = AvmItem.getOne(avm_id);
		List<AvmHizmetItem> hizmetList = avmItem.hizmetitems();

		// Delete all old AvmHizmetItems
		for (AvmHizmetItem hizmetItem : hizmetList) {
			// Locations are deleted before their parent item so none is left pointing at a removed
			// record.
			List<LocationItem> locationList = LocationItem
					.getAllHizmetLocations(hizmetItem);
			for (LocationItem locationItem : locationList) {
				locationItem.delete();
			}
			hizmetItem.delete();
		}
		hizmetList.clear();

		try {
			JSONArray avmHizmetJSONList = new JSONArray(response);

			// Parse all new AvmHizmetItems
			for (int i = 0; i < avmHizmetJSONList.length(); i++) {
				JSONObject jsonObj = avmHizmetJSONList.getJSONObject(i);

				AvmHizmetItem avmHizmetItem = new AvmHizmetItem();
				avmHizmetItem.hizmetid = jsonObj.getInt("hid");
				avmHizmetItem.title = replaceInvalidContent(jsonObj
						.getString("t"));
				avmHizmetItem.explanation = replaceInvalidContent(jsonObj
						.getString("e"));
				avmHizmetItem.title_eng = replaceInvalidContent(jsonObj
						.getString("teng"));
				avmHizmetItem.explanation_eng = replaceInvalidContent(jsonObj
						.getString("eeng"));
				avmHizmetItem.small_image = jsonObj.getString("small");
				avmHizmetItem.avmitem = avmItem;
				// Saved first so the locations parsed next can reference it.
				avmHizmetItem.save();

				// Parse LocationItems of AvmHizmetItem and save it
				JSONArray locationJSONList = jsonObj.getJSONArray("ls");
				for (int j = 0; j < locationJSONList.length(); j++) {
					JSONObject chieldJSONObject = locationJSONList
							.getJSONObject(j);
					LocationItem locationItem = new LocationItem();
					locationItem.x = chieldJSONObject.getInt("x");
					locationItem.y = chieldJSONObject.getInt("y");
					locationItem.z = chieldJSONObject.getInt("z");
					locationItem.avmhizmetitem = avmHizmetItem;
					locationItem.save();
				}

				// As with fun items, a location error leaves this item saved but outside the
				// returned list.
				hizmetList.add(avmHizmetItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return hizmetList;
	}

	/**
	 * Deletes all AvmCategoryItems of the AvmItem with avm_id and saves one new AvmCategoryItem
	 * per entry, built from "id", "n", "e" and "h".
	 */
	public List<AvmCategoryItem> parseAvmCategoryResponse(String response,
			int avm_id) {
		AvmItem avmItem = AvmItem.getOne(avm_id);
		List<AvmCategoryItem> categoryList = avmItem.categoryitems();

		// Delete all old AvmCategoryItems
		for (AvmCategoryItem categoryItem : categoryList) {
			categoryItem.delete();
		}
		categoryList.clear();

		try {
			JSONArray avmCategoryJSONList = new JSONArray(response);

			// Parse all new AvmCategoryItems
			for (int i = 0; i < avmCategoryJSONList.length(); i++) {
				JSONObject jsonObj = avmCategoryJSONList.getJSONObject(i);

				AvmCategoryItem avmCategoryItem = new AvmCategoryItem();
				avmCategoryItem.cid = jsonObj.getInt("id");
				avmCategoryItem.name = replaceInvalidContent(jsonObj.getString("n"));
				avmCategoryItem.eng_name = replaceInvalidContent(jsonObj.getString("e"));
				avmCategoryItem.hint = replaceInvalidContent(jsonObj.getString("h"));
				avmCategoryItem.avmitem = avmItem;
				avmCategoryItem.save();
				categoryList.add(avmCategoryItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return categoryList;
	}

	/**
	 * Copies one store entry into avmStoreItem, saves it, then swaps its locations for those in
	 * "ls". Errors are caught here, so a bad entry stops work on that store alone, and
	 * parseAvmStoreResponse moves on to the next entry; fields saved before the failure stay
	 * saved.
	 */
	private void arrangeAvmStoreItem(AvmStoreItem avmStoreItem, AvmItem avmItem, JSONObject jsonObj) {
		
		try {
			avmStoreItem.storeid = jsonObj.getInt("sid");
			avmStoreItem.name = replaceInvalidContent(jsonObj.getString("t"));
			avmStoreItem.email = jsonObj.getString("mail");
			avmStoreItem.telephone = jsonObj.getString("telephone");
			avmStoreItem.web = jsonObj.getString("web");
			avmStoreItem.facebook = jsonObj.getString("facebook");
			avmStoreItem.logo = jsonObj.getString("u");
			avmStoreItem.categoryids = "";
			avmStoreItem.categoryids = new String();
			
			JSONArray categoryJSONList = jsonObj.getJSONArray("categories");
			// The "c" values of "categories" are joined with single spaces and no trailing space:
			// [{"c":3},{"c":7}] gives "3 7", and an empty array leaves "".
			for (int j = 0; j < categoryJSONList.length(); j++) {
				JSONObject categoryJSONObject = categoryJSONList.getJSONObject(j);
				avmStoreItem.categoryids += Integer.toString(categoryJSONObject.getInt("c")) + ((j != categoryJSONList.length()-1) ? " " : "");
			}

			avmStoreItem.avmitem = avmItem;
			// Saved before the locations are rebuilt, so a new store is stored before any location
			// points to it.
			avmStoreItem.save();

			// Delete all old LocationItems
			List<LocationItem> locationitems = avmStoreItem.locationitems();
			// Old locations are removed on every update, so after a successful run the store's
			// locations are exactly those in its latest "ls".
			for (LocationItem locationItem : locationitems) {
				locationItem.delete();
			}

			// Parse LocationItems of AvmStoreItem and save it
			JSONArray locationJSONList = jsonObj.getJSONArray("ls");
			for (int j = 0; j < locationJSONList.length(); j++) {
				JSONObject locationJSONObject = locationJSONList.getJSONObject(j);
				LocationItem locationItem = new LocationItem();
				locationItem.x = locationJSONObject.getInt("x");
				locationItem.y = locationJSONObject.getInt("y");
				locationItem.z = locationJSONObject.getInt("z");
				locationItem.avmstoreitem = avmStoreItem;
				locationItem.save();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Applies an incremental store update for the AvmItem with avm_id. The first array element
	 * carries only "version". Each later element is a store keyed by "sid" that is added, updated
	 * or, when its title is "DELETED" in any letter case, removed together with its locations.
	 */
	public void parseAvmStoreResponse(String response, int avm_id) {
		AvmItem avmItem = AvmItem.getOne(avm_id);

		try {
			JSONArray avmStoreJSONList = new JSONArray(response);
			// Default used when the array is empty, so "[]" still saves store_version as 100.
			Integer version = 100;
			
			// Parse all new AvmStoreItems
			for (int i = 0; i < avmStoreJSONList.length(); i++) {
				JSONObject jsonObj = avmStoreJSONList.getJSONObject(i);
				
				// Only element 0 is read for "version"; a "version" key in any later element is
				// ignored.
				if(i==0){
					version = jsonObj.getInt("version");
				}
				else {
					// Lookup is by store id alone, not limited to this AvmItem, and
					// arrangeAvmStoreItem then assigns any matched store to avmItem.
					AvmStoreItem avmStoreItem = AvmStoreItem.getOne(jsonObj.getInt("sid"));
					String name = replaceInvalidContent(jsonObj.getString("t"));
					if(avmStoreItem == null) {
						// A deletion for a store that was never stored is skipped without creating
						// anything.
						if(name.equalsIgnoreCase("DELETED"))
							continue;
						AvmStoreItem temp = new AvmStoreItem();
						arrangeAvmStoreItem(temp, avmItem, jsonObj);
					} else {
						if(name.equalsIgnoreCase("DELETED")){
							for (LocationItem locationItem : avmStoreItem.locationitems()) {
								locationItem.delete();
							}
							avmStoreItem.delete();
							continue;
						}
						arrangeAvmStoreItem(avmStoreItem, avmItem, jsonObj);
					}
				}
			}
			// Reached only if the whole array parsed; after a JSONException the old version stays
			// even though stores handled earlier have already changed.
			avmItem.store_version = version;
			avmItem.save();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every image and video gallery of the AvmItem, with their images and videos, then
	 * rebuilds them from an object holding "igs" and "vgs". The result lists all image galleries
	 * first, then all video galleries.
	 */
	public List<GalleryItem> parseAvmGalleryResponse(String response, int avm_id) {
		AvmItem avmItem = AvmItem.getOne(avm_id);
		List<ImageGalleryItem> imageGalleryList = avmItem.imagegalleryitems();

		// Delete all old ImageGalleryItems
		for (ImageGalleryItem imageGalleryItem : imageGalleryList) {
			List<ImageItem> imageList = ImageItem.getAllImages(imageGalleryItem);
			for (ImageItem imageItem : imageList) {
				imageItem.delete();
			}
			imageGalleryItem.delete();
		}
		
		List<VideoGalleryItem> videoGalleryList = avmItem.videogalleryitems();

		// Delete all old VideoGalleryItems
		for (VideoGalleryItem videoGalleryItem : videoGalleryList) {
			List<VideoItem> videoList = VideoItem.getAllVideos(videoGalleryItem);
			for (VideoItem videoItem : videoList) {
				videoItem.delete();
			}
			videoGalleryItem.delete();
		}

		JSONArray imageGalleryJSON = null, videoGalleryJSON = null;
		try {
			JSONObject galleryObject = new JSONObject(response);
			imageGalleryJSON = galleryObject.getJSONArray("igs");
			// Both keys are required; if "igs" exists but "vgs" does not, the check below still
			// returns an empty list.
			videoGalleryJSON = galleryObject.getJSONArray("vgs");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<GalleryItem> galleryList = new ArrayList<GalleryItem>();
		// Response could not be parsed
		if (imageGalleryJSON == null || videoGalleryJSON == null) {
			// Old galleries were already deleted above, so an unparsable response leaves the
			// AvmItem with no galleries.
			return galleryList;
		}
		try {
			// Parse ImageGalleryItems
			for (int i = 0; i < imageGalleryJSON.length(); i++) {
				JSONObject singleGalleryJSON = imageGalleryJSON.getJSONObject(i);

				ImageGalleryItem imageGalleryItem = new ImageGalleryItem();
				imageGalleryItem.title = replaceInvalidContent(singleGalleryJSON.getString("t"));
				imageGalleryItem.explanation = replaceInvalidContent(singleGalleryJSON.getString("e"));
				imageGalleryItem.avmitem = avmItem;
				imageGalleryItem.save();

				// Each image gallery holds its images under "is", and each image holds its address
				// under "u".
				JSONArray imageItemArray = singleGalleryJSON.getJSONArray("is");
				// Parse ImageItems of ImageGalleryItems
				for (int j = 0; j < imageItemArray.length(); j++) {
					JSONObject singleImageJSON = imageItemArray.getJSONObject(j);

					ImageItem imageItem = new ImageItem();
					imageItem.image_item = singleImageJSON.getString("u");
					imageItem.imagegalleryitem = imageGalleryItem;
					imageItem.save();
				}
				// Added only after all of its images are saved; an image error leaves this gallery
				// stored but not returned.
				galleryList.add(imageGalleryItem);
			}
			
			// Parse VideoGalleryItems
			for (int i = 0; i < videoGalleryJSON.length(); i++) {
				JSONObject singleGalleryJSON = videoGalleryJSON.getJSONObject(i);

				VideoGalleryItem videoGalleryItem = new VideoGalleryItem();
				videoGalleryItem.title = replaceInvalidContent(singleGalleryJSON.getString("t"));
				videoGalleryItem.explanation = replaceInvalidContent(singleGalleryJSON.getString("e"));
				videoGalleryItem.avmitem = avmItem;
				videoGalleryItem.save();

				// Video galleries mirror image galleries, with entries under "vs" and an id under
				// "vid".
				JSONArray videoItemArray = singleGalleryJSON.getJSONArray("vs");
				// Parse VideoItems of VideoGalleryItems
				for (int j = 0; j < videoItemArray.length(); j++) {
					JSONObject singleVideoJSON = videoItemArray.getJSONObject(j);

					VideoItem videoItem = new VideoItem();
					videoItem.videoid = singleVideoJSON.getString("vid");
					videoItem.videogalleryitem = videoGalleryItem;
					videoItem.save();
				}
				// Added only after all of its videos are saved.
				galleryList.add(videoGalleryItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return galleryList;
	}
	
	/**
	 * Builds a ShortestPath from an object holding "startFloor" and a "floors" array, handing each
	 * floor object whole to the FloorSP constructor in array order.
	 */
	public ShortestPath parseShortestPathResponse(String response, int avm_id) {
		
		Log.d("response", response);
		ShortestPath shortestPath = new ShortestPath();
		try {
			
			JSONObject SP = new JSONObject(response);
			shortestPath.initial_floor_number = SP.getInt("startFloor");
			JSONArray floors = SP.getJSONArray("floors");
			for(int i = 0; i < floors.length(); i++){
				JSONObject floor = floors.getJSONObject(i);
				shortestPath.addFloor(new FloorSP(floor));
			}
			
			
			return shortestPath;
			

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Null means a JSONException was raised while building the path, so callers get either a
		// complete path or null, never a partial one.
		return null;
	}
	
	/**
	 * Copies one AvmItem entry into avmItem, saves it, then replaces its FloorItems with those in
	 * "fs". The save comes first so the floors of a new item refer to a stored parent.
	 */
	private void arrangeAvmItem(AvmItem avmItem, JSONObject avmJSONObj){
        
        try {
			avmItem.avmid = avmJSONObj.getInt("avmid");
			avmItem.name = replaceInvalidContent(avmJSONObj.getString("name"));
			avmItem.address = replaceInvalidContent(avmJSONObj.getString("address"));
			avmItem.mail = avmJSONObj.getString("mail");
			avmItem.phone = avmJSONObj.getString("phone");
			avmItem.buy_ticket = avmJSONObj.getString("bl");
			
			avmItem.googleplay = avmJSONObj.getString("googleplay");
			avmItem.itunes = avmJSONObj.getString("itunes");
			avmItem.cinema_phone = avmJSONObj.getString("cinema_phone");
			
			// Coordinates arrive as strings. A non-numeric value lands in the catch below, before
			// the mall is saved, so the entry is skipped.
			avmItem.latitude = Double.parseDouble(avmJSONObj.getString("latitude"));
			avmItem.longitude = Double.parseDouble(avmJSONObj.getString("longitude"));
			avmItem.save();

			// Old floors are dropped on each call, so a floor missing from the response disappears
			// after the next successful refresh.
			List<FloorItem> flooritems = avmItem.flooritems();

			for (FloorItem floorItem : flooritems)
				floorItem.delete();

			// Floors are parsed after the save, so an error in "fs" leaves the item stored with
			// only the floors saved before the failure.
			JSONArray floorJSONList = avmJSONObj.getJSONArray("fs");
			for (int j = 0; j < floorJSONList.length(); j++) {
				JSONObject floorJSONObject = floorJSONList.getJSONObject(j);
				FloorItem floorItem = new FloorItem();

				floorItem.floor_no = floorJSONObject.getInt("no");
				floorItem.image = floorJSONObject.getString("u");
				floorItem.image_eng = floorJSONObject.getString("ue");
				floorItem.avmitem = avmItem;
				floorItem.save();
			}
			
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns three HTML entities in server text back into characters. "&amp;" is replaced first, so
	 * "&amp;quot;" ends as a double quote. Other entities are left unchanged.
	 */
	private String replaceInvalidContent(String json){
		
		// replaceAll treats its first argument as a regular expression; none of the three patterns
		// contains a character special to it, so each one matches literally.
		return json.replaceAll("&amp;", "&")
					.replaceAll("&#x27;", "'")
					.replaceAll("&quot;", "\"");
	}
}
