/*
 * The three gender values the user profile accepts.
 */
package com.fendavel.object;

public enum Gender
{
	MALE, FEMALE, UNKNOWN
}
