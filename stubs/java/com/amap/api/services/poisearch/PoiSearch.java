// Stand-in for the AMap search SDK's PoiSearch: finds the places of stubs/resources/amap-data.txt around a point.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;

public class PoiSearch {
	public static class Query {
		private int pageSize = 20;
		private int pageNum;

		/**
		 * Keyword, type and city do not narrow the search: every place of the data file is a
		 * candidate.
		 */
		public Query(String keyword, String type, String city) {
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/**
		 * Pages are counted from 0.
		 */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radiusInMeters;

		/**
		 * Results always come nearest first, whatever isDistanceSort says.
		 */
		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			this.center = center;
			this.radiusInMeters = radiusInMeters;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	/**
	 * Answers on the main thread with code 1000 and the places within the bound's radius of its
	 * center, nearest first, page pageNum of pageSize places.
	 */
	public void searchPOIAsyn() {
		ArrayList<PoiItem> found = new ArrayList<>();
		for (PoiItem place : readPlaces()) {
			if (distance(place) <= bound.radiusInMeters) {
				found.add(place);
			}
		}
		found.sort(Comparator.comparingDouble(this::distance));
		int from = Math.min(query.pageNum * query.pageSize, found.size());
		int to = Math.min(from + query.pageSize, found.size());
		PoiResult result = new PoiResult(query, new ArrayList<>(found.subList(from, to)));
		new Handler(Looper.getMainLooper()).post(() -> listener.onPoiSearched(result, 1000));
	}

	private float distance(PoiItem place) {
		float[] meters = new float[1];
		Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(),
				place.getLatLonPoint().getLatitude(), place.getLatLonPoint().getLongitude(), meters);
		return meters[0];
	}

	/**
	 * The data file's place lines: P|name|address|latitude|longitude.
	 */
	private ArrayList<PoiItem> readPlaces() {
		ArrayList<PoiItem> places = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				getClass().getResourceAsStream("/amap-data.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null; ) {
				String[] fields = line.split("\\|");
				if (fields[0].equals("P")) {
					places.add(new PoiItem(fields[1], fields[2], new LatLonPoint(
							Double.parseDouble(fields[3]), Double.parseDouble(fields[4]))));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return places;
	}
}
