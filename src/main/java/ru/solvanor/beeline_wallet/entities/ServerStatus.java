/*
 * The four outcome states a reply status can take.
 */
package ru.solvanor.beeline_wallet.entities;

public enum ServerStatus {
    SUCCESS, FAIL, ERROR, EXCEPTION;
}
