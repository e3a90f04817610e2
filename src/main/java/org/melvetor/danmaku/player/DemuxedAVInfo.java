/*
 * Carries per-clip path and time lists plus shared temp settings as public fields; being
 * Serializable, it can be handed on as a serialized object.
 */
package org.melvetor.danmaku.player;

import java.io.Serializable;
import java.util.ArrayList;

public class DemuxedAVInfo implements Serializable
{
	public ArrayList<String> inputMediaClipPath =null;
	public ArrayList<String> outputAudioClipPath =null;
	public ArrayList<String> outputTrimMediaClipPath =null;	
	public int mediaClipTotalNum = 0;
	public ArrayList<String> mediaClipNeedTrim = null;
	public ArrayList<String> startTime = null;
	public ArrayList<String> endTime = null;
	public ArrayList<String> vidCLipsRealTime = null;
	public String oneMinueBlankAudioPath = null;
	public String tmpFileDir = null;
	public int totoalMergeAudioTime = 0;
	
        /**
         * Fixed so serialized forms stay compatible while fields are unchanged.
         */
        private static final long serialVersionUID = 1L;
}
