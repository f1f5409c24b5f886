/* Replaces outside code (the platform's service core library, served by no registry): the members this project calls. */
package com.yqbsoft.laser.service.suppercore;

public class SupperApiException extends RuntimeException {
    public SupperApiException(String message) {
        super(message);
    }
}
