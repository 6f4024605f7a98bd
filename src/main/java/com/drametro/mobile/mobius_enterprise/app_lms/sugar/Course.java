/*
 * Stores one course as a Sugar ORM record, with its content and cover image ids, sizes as text,
 * active and type as ints, and two booleans for whether the content is downloaded or is being
 * downloaded.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Course extends SugarRecord {
    public String name;
    public String description;
    public String contentExtension;
    public String size;
    public String uncompressedSize;
    public int active;
    public int type;
    public long contentId;
    public long created;
    public long updated;
    public boolean isDownloaded;
    public boolean downloadUnderProgress;
    public long coverImageId;

    public Course(){}
    /**
     * Argument order differs from the field order: size precedes contentExtension, and
     * coverImageId sits between contentId and created.
     */
    public Course(String name, String description, String size, String uncompressedSize,
                  int type, String contentExtension, int active, long contentId, long coverImageId, long created,
                  long updated, boolean isDownloaded, boolean downloadUnderProgress ) {
        this.name = name;
        this.description = description;
        this.contentExtension = contentExtension;
        this.size = size;
        this.uncompressedSize = uncompressedSize;
        this.active = active;
        this.type = type;
        this.contentId = contentId;
        this.coverImageId = coverImageId;
        this.created = created;
        this.updated = updated;
        this.isDownloaded = isDownloaded;
        this.downloadUnderProgress = downloadUnderProgress;
    }

    /**
     * The only accessor; every other field is read and written directly.
     */
    public long getCoverImageId() {
        return coverImageId;
    }
}
