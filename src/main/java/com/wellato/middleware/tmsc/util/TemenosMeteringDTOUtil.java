package com.wellato.middleware.tmsc.util;

import com.wellato.middleware.tmsc.dto.TemenosMeteringDTO;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilities that will provide the operations repeatedly carried out over the
 * TemenosMeteringDTO.
 */
public final class TemenosMeteringDTOUtil {

	/**
	 * Generates a unique key based on the constituent attributes of
	 * TemenosMeteringDTO usage data.
	 * 
	 * @param meteringDto A non-null instance of {@link TemenosMeteringDTO}.
	 * @return The base key to be used for associating metering usage data.
	 */
	public static String getUniqueKey(TemenosMeteringDTO meteringDto) {
		// The date is cut to its day, so usage for the same URL, app, resource and metric on one
		// day shares a key, such as "url_app_res_met_2020-01-31".
		return String.join("_", meteringDto.getMeteringSvcBaseUrl(), meteringDto.getAppName(),
				meteringDto.getResourceId(), meteringDto.getMetricId(),
				MeteringServiceUtilities.getDay(meteringDto.getMeteredDate()));
	}

	/**
	 * Filters the provided list of metering usage data using the supplied command
	 * Id and returns the first matching usage data.
	 * 
	 * @param meteringDTOs A non-null {@link List} of {@link TemenosMeteringDTO}
	 * @param commandId    The command Id to be used for filtering the list
	 * @return The first matching usage data from the supplied list of metering
	 *         usage data. returns Null if no matching usages were found.
	 */
	public static TemenosMeteringDTO filterByCommandId(List<TemenosMeteringDTO> meteringDTOs, String commandId) {
		List<TemenosMeteringDTO> result = meteringDTOs.stream()
				.filter(p -> StringUtils.equals(p.getId(), commandId) || p.doIdsContain(commandId))
				.collect(Collectors.toList());
		// Only the first match is returned, and the order is that of the input list.
		if (!result.isEmpty()) {
			return result.get(0);
		}
		return null;
	}

	/**
	 * Returns the metering usage data of all the lists in the map, aggregated
	 * into a single list.
	 * 
	 * @param map         A non-null map of {@link TemenosMeteringDTO}s to be used
	 *                    for retrieving the usage data
	 * @param filter      If null all the usage details will be returned, else only
	 *                    those matching the supplied predicate
	 * @return A non-null list of usage details based on the predicate supplied.
	 */
	public static List<TemenosMeteringDTO> getResultAsList(Map<String, List<TemenosMeteringDTO>> map,
			Predicate<TemenosMeteringDTO> filter) {
		List<TemenosMeteringDTO> result = new LinkedList<>();
		if (filter != null) {
			// The result order follows the map's key iteration order; it is stable only if the map
			// keeps one.
			map.keySet().stream().forEach(p -> result
					.addAll(map.get(p).stream().filter(filter).collect(Collectors.toCollection(LinkedList::new))));

		} else {
			map.keySet().stream().forEach(
					p -> result.addAll(map.get(p).stream().collect(Collectors.toCollection(LinkedList::new))));
		}
		return result;
	}

	/**
	 * Returns a new list with the metering usage data of the supplied list that
	 * match the predicate.
	 * 
	 * @param meteringDTOs A non-null instance of list {@link TemenosMeteringDTO}s for filtering
	 * @param filter       If null all the usage details will be returned, else only
	 *                     those matching the supplied predicate
	 * @return A non-null list of usage details based on the predicate supplied.
	 */
	public static List<TemenosMeteringDTO> getFilteredList(List<TemenosMeteringDTO> meteringDTOs,
			Predicate<TemenosMeteringDTO> filter) {

		if (filter != null) {
			return meteringDTOs.stream().filter(filter).collect(Collectors.toCollection(LinkedList::new));
		}
		// Even with no filter, a new list is returned, so changing it leaves the input list
		// untouched.
		return meteringDTOs.stream().collect(Collectors.toCollection(LinkedList::new));
	}

	/**
	 * Groups the list of metering usages into a map based on the base URL
	 * against which the metering usages were recorded.
	 * 
	 * @param meteringDTOs A non-null and processed list of metering usage details.
	 * @return A map keyed by the base URL of the metering Service.
	 */
	public static Map<String, List<TemenosMeteringDTO>> segregateByBaseUrl(List<TemenosMeteringDTO> meteringDTOs) {
		// groupingBy throws NullPointerException when a DTO has a null base URL.
		return meteringDTOs.stream().collect(Collectors.groupingBy(p -> p.getMeteringSvcBaseUrl()));
	}

	/**
	 * Groups the list of metering usages into a map based on the applications.
	 * 
	 * @param meteringDTOs A non-null and processed list of metering usage details
	 * @return A map keyed by the application name
	 */
	public static Map<String, List<TemenosMeteringDTO>> segregateByAppName(List<TemenosMeteringDTO> meteringDTOs) {
		// A null app name throws NullPointerException in the same way.
		return meteringDTOs.stream().collect(Collectors.groupingBy(p -> p.getAppName()));
	}

	/**
	 * Adds a key value pair to the map containing metering usage DTOs.
	 * 
	 * @param key  The key to be associated with the metering usages
	 * @param dto  A {@link TemenosMeteringDTO} instance
	 * @param map: A non-null map of {@link List} of metering usages
	 */
	public static void addDtoToMap(Map<String, List<TemenosMeteringDTO>> map, String key, TemenosMeteringDTO dto) {
		// An existing list is added to in place, so anyone else holding that list sees the new
		// entry too.
		List<TemenosMeteringDTO> meteringDTOs = map.containsKey(key) ? map.get(key) : new LinkedList<>();
		meteringDTOs.add(dto);
		map.put(key, meteringDTOs);
	}

	/**
	 * Copies over the metering data from a source map of metering usage DTOs to a
	 * destination map of metering usage DTOs
	 * 
	 * @param destinationMap A non-null {@link Map} to serve as the destination for
	 *                       the copy operation
	 * @param sourceMap      A non-null {@link Map} to serve as the source for the
	 *                       copy operation
	 */
	public static void addToMap(Map<String, List<TemenosMeteringDTO>> destinationMap,
			Map<String, List<TemenosMeteringDTO>> sourceMap) {
		Iterator<String> sourceMapKeysIter = sourceMap.keySet().iterator();
		while (sourceMapKeysIter.hasNext()) {
			String sourceKey = sourceMapKeysIter.next();
			List<TemenosMeteringDTO> sourceList = sourceMap.get(sourceKey);
			List<TemenosMeteringDTO> destinationList = null;
			if (destinationMap.containsKey(sourceKey)) {
				destinationList = destinationMap.get(sourceKey);
				destinationList.addAll(sourceList);
			} else {
				// The source list is stored by reference, so both maps then share it and a later
				// addAll on one shows up in the other.
				destinationList = sourceList;
			}
			destinationMap.put(sourceKey, destinationList);
		}
	}

	/**
	 * Private constructor to prevent instantiation
	 */
	private TemenosMeteringDTOUtil() {
	}
}
