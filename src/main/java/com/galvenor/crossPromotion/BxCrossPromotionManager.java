/*
 * Keeps one shared, insertion-ordered list of cross-promotion ads and turns it into a single
 * '#'-delimited string. Callers get the manager through GetInstance, add link and image URL pairs
 * with AddCrossPromotionAd, and read them back with GetCrossPromotionAds; duplicate pairs are
 * kept.
 */
package com.galvenor.crossPromotion;

import java.util.ArrayList;

public class BxCrossPromotionManager {

	// Singleton
	private static BxCrossPromotionManager _instance = null;

	private ArrayList<CrossPromotionAd> _crossPromotionAdsList = null;

	private BxCrossPromotionManager() {
		_crossPromotionAdsList = new ArrayList<CrossPromotionAd>();
	}

	/**
	 * Creates the manager on the first call and returns that same instance on every later call.
	 */
	public static BxCrossPromotionManager GetInstance() {
		if (_instance == null) {
			_instance = new BxCrossPromotionManager();
		}
		return _instance;
	}

	public void AddCrossPromotionAd(String url, String imageUrl) {

		if (_crossPromotionAdsList == null) {
			_crossPromotionAdsList = new ArrayList<CrossPromotionAd>();
		}

		// Pairs with a null or empty URL are dropped without notice, so every stored ad has two
		// non-empty fields.
		if (url == null || url.isEmpty() || imageUrl == null || imageUrl.isEmpty())
			return;

		_crossPromotionAdsList.add(new CrossPromotionAd(url, imageUrl));
	}

	public String GetCrossPromotionAds() {

		String crossPromotionAdString = "";
		if (_crossPromotionAdsList != null && _crossPromotionAdsList.size() > 0) {
			// The entry count comes first, then each pair; ads (a, b) and (c, d) give
			// "2#a#b#c#d#", and an empty list gives "".
			crossPromotionAdString += _crossPromotionAdsList.size() + "#";

			for (int i = 0; i < _crossPromotionAdsList.size(); ++i) {
				CrossPromotionAd currentAd = _crossPromotionAdsList.get(i);
				crossPromotionAdString += currentAd.getUrl() + "#"
						+ currentAd.getImageUrl() + "#";
			}
		}

		return crossPromotionAdString;
	}

	// CrossPromotion Ad
	private class CrossPromotionAd {

		private String _url;
		private String _imageUrl;
		private int _priority;

		public CrossPromotionAd(String url, String imageUrl) {
			_url = url;
			_imageUrl = imageUrl;
		}

		public String getImageUrl() {
			return _imageUrl;
		}

		public String getUrl() {
			return _url;
		}

		public void setImageUrl(String imageUrl) {
			_imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			_url = url;
		}

	}

}
