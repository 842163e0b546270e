/*
 * Base for model records: a Serializable holder of a possibly null Long id.
 */
package br.com.alvavia.model;

import java.io.Serializable;

public class Entity implements Serializable {

    private Long id;

    public Entity(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }
}
