/*
 * Keeps one DWMediaPlayer per integer id, each paired with its own started DRMServer whose port
 * the player is given. getInstance builds the pair the first time an id is seen and otherwise
 * resets the existing player. resume, pause and release look the id up and do nothing if it is
 * absent. release stops both objects and removes the entry, so a later getInstance for that id
 * builds a new pair.
 */
package com.seltatix.xiaobai.xc.views.VideoView;

import com.bokecc.sdk.mobile.drm.DRMServer;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放器帮助类
 *
 */
public class DMPlayerHelper {

    /**
     * Static and shared by all callers; it stays null until the first getInstance, and until then
     * resume, pause and release do nothing.
     */
    private static Map<Integer, PlayerModel> map;

    public static DWMediaPlayer getInstance(int id){
        if (map == null){
            map = new HashMap<Integer, PlayerModel>();
        }
        PlayerModel player = map.get(id);
        if (player==null){
            player = new PlayerModel();
            player.drmServer = new DRMServer();
            // The DRM server is started before its port is passed to the player on the lines
            // below.
            player.drmServer.start();
            player.player = new DWMediaPlayer();
            player.player.reset();
            player.player.setDRMServerPort(player.drmServer.getPort());
            map.put(id,player);
        }else {
            player.player.reset();
        }
        return player.player;
    }

    public static void resume(int id){
        if (map != null){
            PlayerModel model = map.get(id);
            if (model!=null)
                model.player.start();
        }
    }

    public static void pause(int id){
        if (map != null){
            PlayerModel model = map.get(id);
            if (model!=null)
                model.player.pause();
        }
    }

    public static void release(int id){
        if (map != null){
            PlayerModel model = map.get(id);
            if (model!=null) {
                model.player.release();
                model.player = null;
                model.drmServer.stop();
                model.drmServer = null;
                map.remove(id);
            }
        }
    }

    static class PlayerModel{
        public DRMServer drmServer;
        public DWMediaPlayer player;
    }
}
