/*
 * Holds one app release record: an integer id, a version string, an integer mobile-system code, a
 * download URI and text content. Values are written and read through the explicit setters and
 * getters, with no checks or conversion.
 */
package com.melvelin.az.model;

public class AppVersion {
    /**
     * The int fields start at 0 and the String fields start null until their setters run.
     */
    private int id;
    private String versionNo;
    private int mobileSys;
    private String appUri;
    private String content;


    public void setAppUri(String appUri) {
        this.appUri = appUri;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMobileSys(int mobileSys) {
        this.mobileSys = mobileSys;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public int getId() {
		return id;
	}

	public String getVersionNo() {
		return versionNo;
	}

	public int getMobileSys() {
		return mobileSys;
	}

	public String getAppUri() {
		return appUri;
	}

	public String getContent() {
		return content;
	}

}
