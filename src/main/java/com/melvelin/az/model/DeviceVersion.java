/*
 * Describes a firmware release with a name, version, content text, download URI and upload time,
 * all kept as plain strings. It extends BaseModel, so instances are Serializable.
 */
package com.melvelin.az.model;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class DeviceVersion extends BaseModel{
    String firmwareName;
    String firmwareVersion;
    String firmwareContent;
    String firmwareUri;
    /**
     * Kept as raw text; nothing here parses it as a date.
     */
    String uploadTime;

    public String getFirmwareName() {
        return firmwareName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getFirmwareContent() {
        return firmwareContent;
    }

    public String getFirmwareUri() {
        return firmwareUri;
    }

    public String getUploadTime() {
        return uploadTime;
    }
}
