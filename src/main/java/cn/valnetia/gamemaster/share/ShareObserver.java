package cn.valnetia.gamemaster.share;

/**
 * Receives share outcomes fanned out by ShareCallbackHub, with the target and a result code.
 */
public interface ShareObserver {
    public void onShareResult(GameMasterShareManager.ShareType path, int errorCode);
}
