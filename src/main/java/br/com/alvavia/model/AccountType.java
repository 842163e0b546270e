/*
 * Two account kinds, which AlvaViaSession sets from the sign-in codes U and G.
 */
package br.com.alvavia.model;

public enum AccountType {
    USER,
    GIRL
}
