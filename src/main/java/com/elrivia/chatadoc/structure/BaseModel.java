/*
 * Gives each stored model an int id that ORMLite assigns when its row is first inserted.
 */
package com.elrivia.chatadoc.structure;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Base of the rows stored with ORMLite: the generated row id. Serializable, so a row can travel
 * in an Intent.
 */
public class BaseModel implements Serializable {
    @DatabaseField(generatedId = true)
    public int id;
}
