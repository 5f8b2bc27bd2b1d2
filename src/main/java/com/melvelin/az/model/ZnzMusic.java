/*
 * Music item with an id, a type, a name, a URL and three logo strings. getSavePath builds a local
 * file path from the last segment of the URL.
 */
package com.melvelin.az.model;

import com.melvelin.az.AppConst;

import lombok.Setter;
import lombok.ToString;

@ToString
@Setter
public class ZnzMusic {
    int id;
    int type;
    String musicName;
    String musicUrl;
    String musicLogo;
    String musicLogo2;
    String musicLogo3;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getMusicLogo() {
        return musicLogo;
    }

    public String getMusicLogo2() {
        return musicLogo2;
    }

    public String getMusicLogo3() {
        return musicLogo3;
    }

    /**
     * The result is AppConst.path + "musics/" + the URL from its last slash onward, and the slash
     * itself is included. For example, "a/b.mp3" gives he = 1, which appends "/b.mp3".
     */
    public String getSavePath() {
        if (musicUrl != null) {
            int he = musicUrl.lastIndexOf("/");
            // A he value below 1 covers both -1 (no slash) and 0 (a slash only at the start), and
            // both return null.
            if (he < 1) {
                return null;
            } else {
                return AppConst.path + "musics/" + musicUrl.substring(he);
            }
        }
        return null;
    }
}
