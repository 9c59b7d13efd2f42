package com.me.dmj.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of the API request and response models.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseAPIModel {
}
