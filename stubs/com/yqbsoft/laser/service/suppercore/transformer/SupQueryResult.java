/* Replaces outside code (the platform's service core library, served by no registry): the members this project calls. */
package com.yqbsoft.laser.service.suppercore.transformer;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SupQueryResult<T> {
    private List<T> list;
}
