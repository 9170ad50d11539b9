/*
 * Room entity for the image table, storing one nullable string value under each unique, non-null
 * name key.
 */
package tv.rentera.local.db.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "image")
public class Image {

    @PrimaryKey
    @NonNull
    public String name = "";

    @ColumnInfo(name = "value")
    public String value;
}
