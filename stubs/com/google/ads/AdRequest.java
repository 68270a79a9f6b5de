/*
 * Stand-in for the ad SDK's request (the SDK cannot be had here): only the members AdManager
 * uses. See README.md, "Stand-ins".
 */
package com.google.ads;

public class AdRequest {

	public enum Gender {
		MALE, FEMALE
	}

	/**
	 * Holds two codes only; the SDK's ErrorCode also has INVALID_REQUEST and INTERNAL_ERROR.
	 */
	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR
	}

	private Gender gender;

	public AdRequest setGender(Gender gender) {
		this.gender = gender;
		return this;
	}
}
