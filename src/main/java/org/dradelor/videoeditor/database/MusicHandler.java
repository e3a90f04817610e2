/*
 * Builds a background-audio track for a video timeline out of trimmed music segments and generated
 * silence. Tools.trimVideo does every trim and merge, each described by a SerializeEditData from
 * getSerializeEditData, and a nonzero return from it is turned into a null path. Silence comes
 * from the template test.aac in the temp directory, which the code treats as one
 * DEFAULT_MUTE_MUSIC_DURATION unit, by repeated appending and trimming. Intermediate outputs go to
 * fixed names in the temp directory, so each call reuses and overwrites the same files. Each
 * getter that hands out such a name records it in the static tmpFilePathMap so deleteAllTmpFile
 * can remove it later.
 */
package org.dradelor.videoeditor.database;

import android.app.Activity;

import com.main.video.App;
import com.main.video.activity.Tools;
import com.main.video.tool.LogUtil;
import com.main.video.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MusicHandler {
	
    private final static String TAG = "MusicHandler";

    private MediaDatabase mediaDB = null;
    /**
     * One unit of silence, 1 * 60 * 1000 = 60000 ms. compositeMuteMusic returns the template
     * unchanged when exactly this much is asked for, and counts longer silences in multiples of
     * it.
     */
    private static final int DEFAULT_MUTE_MUSIC_DURATION = 1 * 60 * 1000;

    public static native void nativeGetTranscodingRunningInfo(int[] info);
    public static native String nativeVideoTranscodingAddBackGroundMusicAddSubtitleAddTrim(ProjectDatabase mProj);
    public static native String nativePicConvertVideoAddMusicAddSubtitle(ProjectDatabase mProj);
    public static native void nativeAbortTranscoding();
    public static native int nativeVideoTrimSplitMerging(SerializeEditData mVData);
    
    //可被删除的一些临时文件路径
    private static HashMap<String, String> tmpFilePathMap = new HashMap<String, String>();
    
    /**
     * Returns the template silence file, or null when it does not exist. Unlike the other getters
     * it is not added to tmpFilePathMap, so deleteAllTmpFile leaves it in place.
     */
    public static String getMuteMusicFilePath(){
        String path = App.getTempDir();
        path += "test.aac";
        
        File file = new File(path);
        if( false == file.exists() ){
            return null;
        }

        return path;
    }
    
    /**
     * Second copy of the template, used as the fixed right-hand input each time compositeMuteMusic
     * appends one unit. It is registered for deletion before the existence check, and the template
     * is copied here on first use. Null comes back only when the file is absent and the copy
     * fails.
     */
    private static String getMuteMusicBakFilePath(){
        String path = App.getTempDir();
        path += "testbak.aac";
        
        File file = new File(path);
        tmpFilePathMap.put(path, path);
        if( false == file.exists() && !FileUtil.copyFile(getMuteMusicFilePath(), path)){
            return null;
        }

        return path;
    }
    
    /**
     * Output1 and output2 are the alternating targets of compositeMuteMusic's append loop, so a
     * step never writes into the file it reads.
     */
    private static String getMuteMusicOutPut1FilePath(){
        String path = App.getTempDir();
        path += "testoutput1.aac";
        
        tmpFilePathMap.put(path, path);
        return path;
    }
    
    private static String getMuteMusicOutPut2FilePath(){
        String path = App.getTempDir();
        path += "testoutput2.aac";

        tmpFilePathMap.put(path, path);
        return path;
    }
    
    public static String getCompositeMuteMusicFilePath(){
        String path = App.getTempDir();
        path += "compositeMute.aac";

        tmpFilePathMap.put(path, path);
        return path;
    }
    
    /**
     * compositeBgMusic alternates between this file and compositeBgMusicFilePath2 as the track
     * grows, writing each merge into whichever one is not the current input.
     */
    public static String getCompositeBgMusicFilePath1(){
        String path = App.getTempDir();
        path += "compositeBgMusic1.aac";

        tmpFilePathMap.put(path, path);
        return path;
    }
    
    public static String getCompositeBgMusicFilePath2(){
        String path = App.getTempDir();
        path += "compositeBgMusic2.aac";

        tmpFilePathMap.put(path, path);
        return path;
    }
    
    /**
     * Target for trimMusic(Activity, TrimEntity) and for every music segment after the first in
     * compositeBgMusic. The name is fixed, so each new trim overwrites the previous one.
     */
    public static String getTrimMusicFilePath(){
        String path = App.getTempDir();
        path += "trimMusic.aac";

        tmpFilePathMap.put(path, path);
        return path;
    }
    
    /**
     * Target for silence cut by compositeMuteMusic(Activity, int, boolean), both when less than
     * one unit is asked for and when a remainder is cut after whole units.
     */
    public static String getTrimMuteMusicFilePath(){
        String path = App.getTempDir();
        path += "trimMuteMusic.aac";

        tmpFilePathMap.put(path, path);
        return path;
    }
    
    /**
     * Receives the whole-units-plus-remainder merge made by compositeMuteMusic(Activity, int,
     * boolean).
     */
    public static String getMergeMusicFilePath(){
        String path = App.getTempDir();
        path += "mergeMusic.aac";

        tmpFilePathMap.put(path, path);
        return path;
    }
    
    // type: 0 = trim, 2 = merge
    public static SerializeEditData getSerializeEditData(Activity act, int type, ArrayList<String> filePath, String outPath, int startTime, int endTime){
    	// For type 0 this returns null when both times are zero; otherwise it trims only the first
    	// input, with the start and the length end minus start in slot 0 of five-slot arrays. For
    	// example, startTime 30000 and endTime 50000 give trimStartTime {30000,0,0,0,0} and
    	// trimDuration {20000,0,0,0,0}. For type 2 each input is counted in both inputFileTotalNum
    	// and mergeTotalNum, with one output path. Any other type returns an unfilled
    	// SerializeEditData.
    	SerializeEditData data = new SerializeEditData();
    	if( 0 == type ){
    		data.editType = 0;
    		data.inputFileTotalNum = 1;
    		data.trimTotalNum = 1;
    		
    		if( 0 == startTime && 0 == endTime){
    		    data = null;
    		}else{
    		    if( 1 == Tools.getMediaType(outPath) ){
    		        data.trimOnlyAudioOrNot = 1;
    		    }else{
    		        data.trimOnlyAudioOrNot = 0;
    		    }
                int[] startTimes = {0, 0, 0, 0, 0};
                startTimes[0] = startTime;
                data.trimStartTime = startTimes;
                int[] duration = {0, 0, 0, 0, 0};
                duration[0] = endTime - startTime;
                data.trimDuration = duration;
                data.inputFilePath = new ArrayList<String>();
                data.inputFilePath.add(filePath.get(0));
                data.trimFilePath = new ArrayList<String>();
                data.trimFilePath.add(outPath);
    		}
            
    	}else if( 2 == type ){
    		data.editType = 2;
    		data.inputFileTotalNum = 0;
    		data.mergeTotalNum = 0;
    		data.inputFilePath = new ArrayList<String>();
    		for( String str : filePath ){
    			data.inputFilePath.add(str);
    			data.inputFileTotalNum++;
    			data.mergeTotalNum++;
    		}
    		
    		data.mergeOutputFilePath = new ArrayList<String>();
    		data.mergeOutputFilePath.add(outPath);
    		
    		data.mergeTmpFilePath = new ArrayList<String>();
    		// Each merge input gets a scratch path in the temp directory named by its index
    		// (input0.ts, input1.ts and so on); these paths are not registered in tmpFilePathMap.
    		int i = 0;
    		for( String s : filePath ){

    	        String tempFilePath = null;
                tempFilePath = App.getTempDir() + "input" + i + ".ts";
                data.mergeTmpFilePath.add(tempFilePath);

                i++;
    		}
    	}
    	
    	return data;
    }
    
    /**
     * Trims inputPath from trimStartDuration to trimEndDuration milliseconds into outPath and
     * returns outPath. The result is null when Tools.trimVideo reports a nonzero result.
     */
    public static String trimMusic(Activity act, String inputPath, String outPath, int trimStartDuration, int trimEndDuration){
        String ret = outPath;
        
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(inputPath);
		SerializeEditData data = MusicHandler.getSerializeEditData(act, 0, paths, outPath, trimStartDuration, trimEndDuration);

        if( 0 != Tools.trimVideo(data) ){
            ret = null;
        }
        
        return ret;
    }
    
    /**
     * Reads only path, trimStartTime and trimEndTime from the entity, not duration. The result
     * always lands at getTrimMusicFilePath().
     */
    public static String trimMusic(Activity act, TrimEntity e){
        if( null == e ){
            return null;
        }
        
        LogUtil.debug(TAG, e.toString());

        String ret = MusicHandler.getTrimMusicFilePath();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(e.path);
		SerializeEditData data = MusicHandler.getSerializeEditData(act, 0, paths, ret, e.trimStartTime, e.trimEndTime);

        if( 0 != Tools.trimVideo(data) ){
            ret = null;
        }
        
        return ret;
    }
    
    /**
     * Accepts an entity only if the shared static MultiBgMusicEntity.videoDuration is at least 1,
     * its music file exists, and both its music span and its video span are positive. As a side
     * effect it moves musicTrimEndTime so the music span equals the video span. For example, a
     * segment at video 6000 to 26000 with music 30000 to 45000 gets musicTrimEndTime 50000.
     */
    public static boolean checkDataValid(MultiBgMusicEntity e){
        if(    null == e 
                || MultiBgMusicEntity.videoDuration < 1 
                || null == e.musicPath 
                || false == new File(e.musicPath).exists() ){
            return false;
        }
        
        int musicDuration = e.musicTrimEndTime - e.musicTrimStartTime;
        int videoDuration = e.atVideoEndTime - e.atVideoStartTime;
        
        if( musicDuration <= 0
                || videoDuration <= 0 ){
            return false;
        }
        
        if( videoDuration != musicDuration ){
            e.musicTrimEndTime = e.musicTrimStartTime + videoDuration;
        }
        
        return true;
    }
    
    class TrimEntity{
        public int trimStartTime;//ms
        public int trimEndTime;//ms
        public int duration;//ms
        public String path;
    }
    
    /**
     * Walks the entities in list order, with currentPosition marking how far the track already
     * reaches. For each valid entity it adds exact-length silence for any gap before
     * atVideoStartTime, trims the entity's music and appends both to the growing file; invalid
     * entities are skipped without moving currentPosition. The list is not sorted here, so a start
     * at or before currentPosition just adds no silence. After the loop it appends silence up to
     * videoDuration and then the template once more. Any exception yields null.
     */
    public static String compositeBgMusic(Activity act, ArrayList<MultiBgMusicEntity> entities){
        String ret = null;

        if( null == act
                || null == entities){
            return null;
        }

        try {
			// 背景音乐截取结果输出
	        String compositeBgMusicPath1 = MusicHandler.getCompositeBgMusicFilePath1();
	        String compositeBgMusicPath2 = MusicHandler.getCompositeBgMusicFilePath2();
	        
	        // When this is below 1, checkDataValid rejects every entity and no tail silence is
	        // built, so the result is the template path alone.
	        int videoDuration = MultiBgMusicEntity.videoDuration;
	        int currentPosition = 0;//视频时间线当前位置
	        
	        MultiBgMusicEntity tmpEntity = null;
	        String trimOutPutPath = null;
	        String compositeMediaPath = null;
	        
	        for( MultiBgMusicEntity e : entities ){
	            if( false == MusicHandler.checkDataValid(e) ){
	                continue;
	            }

	            tmpEntity = e;
	            
	            //当前位置到该背景音开始位置之间添加静音
	            if( tmpEntity.atVideoStartTime > currentPosition ){
	                // With type true the silence has exactly this length. With the test entities
	                // the first gap is 6000 minus 0 = 6000 ms, and the second is 30000 minus 26001
	                // = 3999 ms, because currentPosition sits one past the previous end.
	                int muteMusicDuration = tmpEntity.atVideoStartTime - currentPosition;
	                String tmpStr = MusicHandler.compositeMuteMusic(act, muteMusicDuration, true);

	                //合并静音
	                if( null != compositeMediaPath){
	                    String outputFilePath;
	                    // mergeTwoMusic reads compositeMediaPath and deletes its output before
	                    // writing, so the output must be the other of the two composite files.
	                    if( compositeMediaPath.equals(compositeBgMusicPath1) ){
	                        outputFilePath = compositeBgMusicPath2;
	                    }else{
	                        outputFilePath = compositeBgMusicPath1;
	                    }
	                    
	                    compositeMediaPath = mergeTwoMusic(act, compositeMediaPath, tmpStr, outputFilePath);
	                }else{
	                    compositeMediaPath = tmpStr;
	                }
	            }

	            //截取背景音乐

	            if( tmpEntity.musicFileIsACopy ){
	                // A music file marked as a copy is registered, so deleteAllTmpFile removes it
	                // along with the intermediate files.
	                MusicHandler.tmpFilePathMap.put(tmpEntity.musicPath, tmpEntity.musicPath);
	            }

	            int trimStartTime = tmpEntity.musicTrimStartTime;
	            int trimEndTime = tmpEntity.musicTrimEndTime;
	            // The first piece of the track is trimmed straight into compositeBgMusicPath1 and
	            // becomes the growing file without a merge. Later pieces go to the shared trim
	            // file and are merged onto the track.
	            trimOutPutPath = (null == compositeMediaPath) ? compositeBgMusicPath1 : MusicHandler.getTrimMusicFilePath();
	            trimOutPutPath = trimMusic(act, tmpEntity.musicPath, trimOutPutPath, trimStartTime, trimEndTime);
	            
	            //合并背景音乐
	            if( null != compositeMediaPath){
	                String outputFilePath;
	                if( compositeMediaPath.equals(compositeBgMusicPath1) ){
	                    outputFilePath = compositeBgMusicPath2;
	                }else{
	                    outputFilePath = compositeBgMusicPath1;
	                }
	                compositeMediaPath = mergeTwoMusic(act, compositeMediaPath, trimOutPutPath, outputFilePath);
	            }else{
	                compositeMediaPath = trimOutPutPath;
	            }

	            // The next gap is measured from one millisecond past this segment's end. After the
	            // test entity ending at 46000, the one starting at 46000 gets no silence, since
	            // 46000 is not greater than 46001.
	            currentPosition = tmpEntity.atVideoEndTime + 1;
	        }
	        
	        //当前位置到视频结束位置之间添加静音
	        if( currentPosition < videoDuration ){
	            // With type false, a tail up to one unit returns the whole 60000 ms template and
	            // longer tails round up to whole units, so the silence can run past videoDuration.
	            // With the test entities the last segment ends at 180000, so the tail is 200000
	            // minus 180001 = 19999 ms and the full template is used.
	            int muteMusicDuration = videoDuration - currentPosition;
	            String tmpStr = MusicHandler.compositeMuteMusic(act, muteMusicDuration, false);

	            //合并静音
	            if( null != compositeMediaPath){
	                String outputFilePath;
	                if( compositeMediaPath.equals(compositeBgMusicPath1) ){
	                    outputFilePath = compositeBgMusicPath2;
	                }else{
	                    outputFilePath = compositeBgMusicPath1;
	                }
	                compositeMediaPath = mergeTwoMusic(act, compositeMediaPath, tmpStr, outputFilePath);
	            }else{
	                compositeMediaPath = tmpStr;
	            }
	            
	        }

	        // When nothing was built, the template path itself, or null if it is absent, is the
	        // result.
	        ret = MusicHandler.getMuteMusicFilePath();
	        
	        if( null != compositeMediaPath){
	            String outputFilePath;
	            if( compositeMediaPath.equals(compositeBgMusicPath1) ){
	                outputFilePath = compositeBgMusicPath2;
	            }else{
	                outputFilePath = compositeBgMusicPath1;
	            }
	            ret = mergeTwoMusic(act, compositeMediaPath, ret, outputFilePath);
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        }
        
        return ret;
    }
    
    /**
     * Appends musicfile2 after musicfile1 into outputfile with a type-2 job and MediaMergeType 1.
     * It returns outputfile, or null on a null argument or a nonzero Tools.trimVideo result. Any
     * existing output is deleted first, so outputfile must not be one of the inputs.
     */
    public static String mergeTwoMusic(Activity act, String musicfile1, String musicfile2, String outputfile){
        if( null == act 
                || null == musicfile1 
                || null == musicfile2 
                || null == outputfile ){
            return null;
        }
        
        String ret = outputfile;

        ArrayList<String> filePaths = new ArrayList<String>();
        filePaths.clear();
        filePaths.add(musicfile1);
        filePaths.add(musicfile2);
        
        File md1 = new File(outputfile);
        if( md1.exists() ){
            md1.delete();
        }
        
        SerializeEditData data1 = MusicHandler.getSerializeEditData(act, 2, filePaths, ret, 0, 0);
        data1.MediaMergeType = 1;
        if( 0 != Tools.trimVideo(data1) ){
            ret = null;
        }
        
        return ret;
    }
    
    /**
     * Here totalDuration counts template units, not milliseconds. A count below 2 returns the
     * template itself; otherwise count minus 1 merges each append the backup copy to the previous
     * result. For a count of 3, test.aac plus testbak.aac goes into output1, then output1 plus
     * testbak.aac goes into output2, which is returned. A failed merge returns null.
     */
    public static String compositeMuteMusic(Activity act, int totalDuration){
        if( null == act ){
            return null;
        }
        
        if( totalDuration < 2 ){
            return MusicHandler.getMuteMusicFilePath();
        }
        
        String muteMusicPath = MusicHandler.getMuteMusicFilePath();
        String muteMusicBakPath = MusicHandler.getMuteMusicBakFilePath();
        String muteMusicOutput1 = MusicHandler.getMuteMusicOutPut1FilePath();
        String muteMusicOutput2 = MusicHandler.getMuteMusicOutPut2FilePath();
        String lastOutputPath = "", outputPath;
        
        ArrayList<String> filePaths = new ArrayList<String>();
        for(int i = 0; i < totalDuration - 1; i++ ){
            filePaths.clear();
            filePaths.add(muteMusicPath);
            filePaths.add(muteMusicBakPath);
            
            // Alternating targets keep the previous result, now an input, from being the file that
            // is deleted and rewritten.
            if( lastOutputPath.equals(muteMusicOutput1) ){
                outputPath = muteMusicOutput2;
            }else{
                outputPath = muteMusicOutput1;
            }
            // 下一轮在本轮结果上继续追加静音
            muteMusicPath = outputPath;
            
            File md1 = new File(outputPath);
            if( md1.exists() ){
                md1.delete();
            }
            
            SerializeEditData data1 = MusicHandler.getSerializeEditData(act, 2, filePaths, outputPath, 0, 0);
            if( 0 != Tools.trimVideo(data1) ){
                return null;
            }

            lastOutputPath = outputPath;
        }

        return lastOutputPath;
    }
    
    /**
     * 合成静音
     * @param type 添加的静音类型，是前面或后面，type = true插入的是前， type = false 表示插入的是后面
     */
    public static String compositeMuteMusic(Activity act, int totalDuration, boolean type){
        // Builds totalDuration milliseconds of silence. With type true the length is exact: up to
        // one unit the template is trimmed, or returned as is at exactly 60000 ms. With type false
        // the length is rounded up to whole units and never cut, so anything up to 60000 ms
        // returns the template and 150000 ms becomes three units, 180000 ms.
        if( null == act ){
            return null;
        }
        
        String ret = null;
        if( MusicHandler.DEFAULT_MUTE_MUSIC_DURATION >= totalDuration ){
            if( type ){
                if( MusicHandler.DEFAULT_MUTE_MUSIC_DURATION == totalDuration ){
                    ret = MusicHandler.getMuteMusicFilePath();
                }else{
                    String destPath = getTrimMuteMusicFilePath();
                    ret = trimMusic(act, getMuteMusicFilePath(), destPath, 0, totalDuration);
                }

            }else{
                ret = MusicHandler.getMuteMusicFilePath();
            }
        }else{
            int muteMusicCount = totalDuration / MusicHandler.DEFAULT_MUTE_MUSIC_DURATION;
            //是否有多余的部分
            if( 0 != totalDuration % MusicHandler.DEFAULT_MUTE_MUSIC_DURATION && !type ){
                muteMusicCount++;
            }
            ret = compositeMuteMusic(act, muteMusicCount);
    
            //输出时需要剪切静音
            if( type ){
                int moreExtraDuration = totalDuration % MusicHandler.DEFAULT_MUTE_MUSIC_DURATION;
                String destPath = getTrimMuteMusicFilePath();

                if( 0 != moreExtraDuration ){
                    // The remainder is always shorter than one unit, so it can be cut from the
                    // start of the whole-unit composite. For 150000 ms with type true, two units
                    // give 120000 ms, a 30000 ms cut is taken from them, and the two are merged
                    // into mergeMusic.aac.
                    String mergeFilePath = trimMusic(act, ret, destPath, 0, moreExtraDuration );
                    ret = mergeTwoMusic(act, ret, mergeFilePath, getMergeMusicFilePath());
                }

            }
        }
        
        return ret;
    }

    /**
     * 合成与片段时长相同的静音
     */
    public static String compositeMuteMusic(Activity act, MediaClip e){
        // Silence for the clip's duration, rounded up to whole 60000 ms units because type false
        // is passed.
        if( null == e ){
            return null;
        }

        return compositeMuteMusic(act, e.duration, false);
    }

    /**
     * 删除临时文件
     */
    public static void deleteAllTmpFile(){
        // Deletes every path recorded by the getters, plus the copied music registered by
        // compositeBgMusic. The entries stay in the map after their files are deleted.
        if( null != MusicHandler.tmpFilePathMap
                && MusicHandler.tmpFilePathMap.size() > 0 ){
            Iterator<Map.Entry<String, String>> iter = MusicHandler.tmpFilePathMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String path = (String) entry.getValue();
                if( null != path){
                    FileUtil.deleteFile(path);
                }
            }
        }
    }
    
    public static ArrayList<MultiBgMusicEntity> getTestMultiBgMusicEntities(){
        // Sets the shared static videoDuration to 200000 ms as a side effect, which every later
        // checkDataValid call sees. The five segments leave gaps before the first, second and
        // fifth. checkDataValid will refit several music spans, for example moving the fourth
        // one's music end from 66000 to 60000 to match its 60000 ms video span.
        MultiBgMusicEntity.videoDuration = 200000;

        ArrayList<MultiBgMusicEntity> entities = new ArrayList<MultiBgMusicEntity>();
        MultiBgMusicEntity e;

        //第一段
        e  = new MultiBgMusicEntity();
        e.musicPath = App.getTempDir() + "1.mp3";
        e.atVideoStartTime = 6000;
        e.atVideoEndTime = 26000;
        e.musicTrimStartTime = 30000;
        e.musicTrimEndTime = 45000;
        entities.add(e);
        
        //第二段
        e = new MultiBgMusicEntity();
        e.musicPath = App.getTempDir() + "2.mp3";
        e.atVideoStartTime = 30000;
        e.atVideoEndTime = 46000;
        e.musicTrimStartTime = 55000;
        e.musicTrimEndTime = 65000;
        entities.add(e);

        //第三段
        e = new MultiBgMusicEntity();
        e.musicPath = App.getTempDir() + "1.mp3";
        e.atVideoStartTime = 46000;
        e.atVideoEndTime = 66000;
        e.musicTrimStartTime = 56000;
        e.musicTrimEndTime = 60000;
        entities.add(e);

        //第四段
        e = new MultiBgMusicEntity();
        e.musicPath = App.getTempDir() + "3.mp3";
        e.atVideoStartTime = 66000;
        e.atVideoEndTime = 126000;
        e.musicTrimStartTime = 0;
        e.musicTrimEndTime = 66000;
        entities.add(e);

        //第五段
        e = new MultiBgMusicEntity();
        e.musicPath = App.getTempDir() + "2.mp3";
        e.atVideoStartTime = 150000;
        e.atVideoEndTime = 180000;
        e.musicTrimStartTime = 65000;
        e.musicTrimEndTime = 66000;
        entities.add(e);

        return entities;
    }
    
    /**
     * Runs compositeBgMusic on the sample segments, which refer to 1.mp3, 2.mp3 and 3.mp3 in the
     * temp directory. Segments whose file is missing are skipped.
     */
    public static String testCompositeBgMusic(Activity act){
        return MusicHandler.compositeBgMusic(act, MusicHandler.getTestMultiBgMusicEntities());
    }
}
