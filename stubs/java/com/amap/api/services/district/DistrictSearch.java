// Stand-in for the AMap search SDK's DistrictSearch: looks a district code up in stubs/resources/amap-data.txt.
package com.amap.api.services.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class DistrictSearch {
	public interface OnDistrictSearchListener {
		void onDistrictSearched(DistrictResult districtResult);
	}

	private DistrictSearchQuery query;
	private OnDistrictSearchListener listener;

	public DistrictSearch(Context context) {
	}

	public void setQuery(DistrictSearchQuery query) {
		this.query = query;
	}

	public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers on the main thread: the district whose code is the keywords, with code 1000, or no
	 * district with code 1901 when the data file has no such code.
	 */
	public void searchDistrictAsyn() {
		ArrayList<DistrictItem> district = new ArrayList<>();
		String[] rings = readBoundary(query.keywords);
		if (rings != null) {
			district.add(new DistrictItem(query.showBoundary ? rings : new String[0]));
		}
		DistrictResult result = new DistrictResult(new AMapException(rings != null ? 1000 : 1901), district);
		new Handler(Looper.getMainLooper()).post(() -> listener.onDistrictSearched(result));
	}

	/**
	 * The data file's district lines: D|code|name|ring[|ring...], each ring "lng,lat;lng,lat;...".
	 */
	private String[] readBoundary(String code) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				getClass().getResourceAsStream("/amap-data.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null; ) {
				String[] fields = line.split("\\|");
				if (fields[0].equals("D") && fields[1].equals(code)) {
					return Arrays.copyOfRange(fields, 3, fields.length);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return null;
	}
}
