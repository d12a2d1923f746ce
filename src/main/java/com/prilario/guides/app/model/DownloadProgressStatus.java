/*
 * Immutable value pairing a city id with an integer progress, with equality, hashing, a text form
 * and copy helpers that can replace either field.
 */
package com.prilario.guides.app.model;

public final class DownloadProgressStatus {
    private final String cityId;
    private final int progress;

    // Copies the given status; bit 1 of the mask keeps its cityId, bit 2 keeps its progress
    public static DownloadProgressStatus copy(DownloadProgressStatus status, String cityId, int progress, int mask, Object unused) {
        // Example: mask 3 returns a copy equal to status, mask 0 takes both arguments, and mask 1
        // keeps status's cityId with the new progress; the last parameter is ignored.
        return status.copy((mask & 1) != 0 ? status.cityId : cityId, (mask & 2) != 0 ? status.progress : progress);
    }

    public final String component1() {
        return cityId;
    }

    public final int component2() {
        return progress;
    }

    public final DownloadProgressStatus copy(String cityId, int progress) {
        return new DownloadProgressStatus(cityId, progress);
    }

    @Override
    public boolean equals(Object o) {
        // Equal when o is the same instance, or is another DownloadProgressStatus with an equal
        // cityId and the same progress.
        if (this != o) {
            if (o instanceof DownloadProgressStatus) {
                DownloadProgressStatus status = (DownloadProgressStatus) o;
                if (cityId.equals(status.cityId) && progress == status.progress) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: progress 40 with a null cityId hashes to 40; otherwise the cityId hash is
        // multiplied by 31 before progress is added.
        return (cityId != null ? cityId.hashCode() : 0) * 31 + progress;
    }

    @Override
    public String toString() {
        return "DownloadProgressStatus(cityId=" + cityId + ", progress=" + progress + ")";
    }

    public DownloadProgressStatus(String cityId,int progress)
    {
        this.cityId = cityId;
        this.progress = progress;
    }

    public final String getCityId() {
        return cityId;
    }

    public final int getProgress() {
        return progress;
    }
}
