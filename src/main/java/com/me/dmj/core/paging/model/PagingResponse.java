/*
 * Holds the next and previous paging links of a listing response as strings that Jackson writes
 * under these names; with NON_NULL, an unset link is left out of the JSON entirely.
 */
package com.me.dmj.core.paging.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Paging links of a listing response.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PagingResponse {

    @JsonProperty("next")
    private String next;

    /**
     * While this stays null, the output has no "previous" key at all, rather than "previous":
     * null.
     */
    @JsonProperty("previous")
    private String previous;

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

}
