// Stand-in for Novatek's NVTKit NVTKitModel: sends a camera command over the Novatek HTTP
// interface. setMovieRecordSize sends cmd 2002 with the size index to the camera at
// Util.getDeciceIP() and answers "success" when the reply's Status is 0, else "fail".
package com.ntk.nvtkit;

import com.drarilor.mobile.firefly.entity.ParseResult;
import com.drarilor.mobile.firefly.entity.SendCmdParseEntity;
import com.drarilor.mobile.firefly.util.Util;

public class NVTKitModel {

    /**
     * Blocks on the network, so it is called off the main thread.
     */
    public static String setMovieRecordSize(String value) {
        ParseResult result = SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand(
                "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2002&par=" + value, 2002));
        return result != null && "0".equals(result.getStatus()) ? "success" : "fail";
    }
}
