/*
 * Two gender values, MALE and FEMALE, kept alongside the other model types.
 */
package br.com.alvavia.model;

public enum Gender {
    MALE,
    FEMALE
}
