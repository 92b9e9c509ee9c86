/*
 * Wraps a list of metering DTOs under an items property, forming the request body for a count
 * submission.
 */
package com.wellato.middleware.tmsc.dto;

import java.util.LinkedList;
import java.util.List;

public class SubmitCountDTO {
    private final List<TemenosMeteringDTO> items;

    public SubmitCountDTO() {
        this(new LinkedList<>());
    }

    /**
     * Keeps the given list itself, so later changes to that list show up in this payload.
     */
    public SubmitCountDTO(List<TemenosMeteringDTO> items) {
        this.items = items;
    }

    public List<TemenosMeteringDTO> getItems() {
        return items;
    }
}
