package com.wellato.middleware.tmsc.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility that will provide global services shared by all layers within the
 * metering service component.
 * 
 */
public final class MeteringServiceUtilities {
	private static ObjectMapper objectMapper;
	/**
	 * Immutable, so every caller of getUTCDate can share it across threads.
	 */
	private static DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
			.withZone(ZoneOffset.UTC); // Set the time zone to UTC

	static {
		// Initialize the Object Mapper
		objectMapper = new ObjectMapper();
		// Unknown JSON fields are ignored, so extra fields in a response do not make parsing fail.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Enums are written as their wire codes (toString), so they are read back the same way.
		objectMapper.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
	}

	/**
	 * Formats the given epoch milliseconds as a UTC date-time string.
	 * 
	 * @param millis Milliseconds since the epoch
	 * @return The date in the pattern yyyy-MM-dd HH:mm:ss, in UTC
	 */
	public static String getUTCDate(long millis) {
		// Example: 0 gives "1970-01-01 00:00:00", because the format is fixed to UTC.
		return dateFormat.format(Instant.ofEpochMilli(millis));
	}

	/**
	 * Returns the part of the date string before the first space.
	 * 
	 * @param dateString A date string, may be blank
	 * @return The day part, or the input itself if it is blank
	 */
	public static String getDay(String dateString) {
		if (StringUtils.isNotBlank(dateString)) {
			// Example: "2020-01-31 10:15:00" gives "2020-01-31"; a string with no space is
			// returned whole.
			return dateString.split(" ")[0];
		}
		// Null, empty and whitespace-only input is returned as it is.
		return dateString;
	}

	/**
	 * Provides a reference to an {@link ObjectMapper}
	 * 
	 * @return An instance of {@link ObjectMapper} to be used across the metering
	 *         service component.
	 */
	public static ObjectMapper getMapper() {
		return objectMapper;
	}

	/**
	 * Evaluates the list supplied to return true or false.
	 * 
	 * @param anyList A List to be evaluated.
	 * @return true - if the list supplied has at-least one element
	 */
	public static <T> boolean isListNonEmpty(List<T> anyList) {
		return anyList != null && anyList.size() > 0 ? true : false; // NOSONAR
	}

	private MeteringServiceUtilities() {
	}
}
