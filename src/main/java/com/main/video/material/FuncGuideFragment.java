/*
 * One page of a swipeable feature guide: each instance reads its page index from its arguments and
 * shows the matching guide image, choosing the image list and start-button artwork by device
 * locale. Only the last page shows the start button, and tapping it finishes the hosting activity.
 * The button artwork is decoded and scaled once into scaledBitmap, reused if the view is
 * recreated, and recycled when the fragment is destroyed or detached.
 */
package com.main.video.material;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.main.video.App;
import com.main.video.util.DeviceUtil;
import com.main.video.util.FileUtil;
import com.videoshow.editor.videoslide.R;

public class FuncGuideFragment extends Fragment {
    private static final String tag = "FuncGuideFragment";
	private int page;
    
    private static int[] guideImagesZh = { R.drawable.guide_en_new_0, R.drawable.guide_en_2,
    	R.drawable.guide_en_3, R.drawable.guide_en_4,
    	R.drawable.guide_en_5, R.drawable.guide_en_6, R.drawable.guide_en_8, R.drawable.guide_en_7};
    
    private static int startImageZh = R.drawable.func_guide_start_zh_new;
    private static int startImage = R.drawable.func_guide_start_new;
    private static int[] guideImagesEn = { R.drawable.guide_en_new_0, R.drawable.guide_en_2,
    	R.drawable.guide_en_3, R.drawable.guide_en_4,
    	R.drawable.guide_en_5, R.drawable.guide_en_6, R.drawable.guide_en_8, R.drawable.guide_en_7};
    
    private boolean hideStartText = false;
    
    /**
     * A null tag, or any tag other than zh-CN ignoring case, uses the English list; both lists
     * hold eight entries, so either way this returns 8.
     */
    public static int getPageCount(String lan) {
    	int pageCount = guideImagesEn.length;
    	if(lan != null && lan.equalsIgnoreCase("zh-CN")) {
    		pageCount = guideImagesZh.length;
    	}
    	return pageCount;
    }
    
    public static FuncGuideFragment newInstance(int page) {
		FuncGuideFragment fragment = new FuncGuideFragment();
		Bundle args = new Bundle();
		// onAttach reads the index back from this bundle.
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(tag,"onAttach");
        // Missing arguments default to page 0.
        page = getArguments() != null ? getArguments().getInt("page") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(tag,"onCreateView");
    	View v = inflater.inflate(R.layout.fragment_func_guide, null);
        ImageView root = (ImageView) v.findViewById(R.id.func_image);
        
        Button startButton = (Button) v.findViewById(R.id.func_guide_start);
        startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

        int[] guideImages;
        int startImageId;
        String lan = DeviceUtil.getLocaleString(getActivity());
        // Exactly zh-CN or zh-TW selects the zh lists; every other locale uses the English ones.
        if("zh-CN".equals(lan) || "zh-TW".equals(lan)) {
			guideImages = guideImagesZh;
			startImageId = startImageZh;
		} else {
			guideImages= guideImagesEn;
			startImageId =  startImage;
		}
        
        
        if(startImageId != 0) {
        	// A bitmap scaled during an earlier onCreateView is reused instead of being decoded
        	// again.
        	if(scaledBitmap == null) {
        		
        		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),startImageId);
        		if(bitmap != null) {
        			int w = bitmap.getWidth();
    				int h = bitmap.getHeight();
    				// scale the button image relative to a 720px-wide layout
    				if(App.screenWidth > 0) {    					
    					// Sizes are scaled against a 720px reference width, e.g. a 360x120 image
    					// on a 1080px-wide screen becomes 540x180; multiplying before dividing
    					// keeps integer precision until the last step.
    					w = w * App.screenWidth / 720;
    					h = h * App.screenWidth / 720;
    					
    					scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
    					
    					startButton.setBackgroundDrawable(FileUtil.bitmapToDrawable(getResources(), scaledBitmap));
    			    	
    				} else {
    					// With no known screen width the unscaled resource is used, and
    					// scaledBitmap stays null.
    					startButton.setBackgroundResource(startImageId);
    				}
        			
        			// createScaledBitmap can return its source when no scaling is needed, so the
        			// decoded bitmap is recycled only when it is not the one being displayed.
        			if(scaledBitmap != bitmap) {
        				if(!bitmap.isRecycled()) {
        					bitmap.recycle();
        				}
        			}
    			} else {
    				startButton.setBackgroundResource(startImageId);
    			}
            	
            	if(hideStartText) {
            		startButton.setText("");
            	}
        	} else {
        		startButton.setBackgroundDrawable(FileUtil.bitmapToDrawable(getResources(), scaledBitmap));
        		if(hideStartText) {
        			startButton.setText("");
        		}
        	}
        	
        	
        }
        // INVISIBLE keeps the button's layout space on every page but the last.
        if(page == guideImages.length - 1) {
        	startButton.setVisibility(View.VISIBLE);
        } else {
        	startButton.setVisibility(View.INVISIBLE);
        }
        // page must lie in 0..length-1; any other value throws ArrayIndexOutOfBoundsException
        // here.
        root.setBackgroundResource(guideImages[page]);
        return v;
    }

    /**
     * Scaled button artwork kept across view recreations and owned by this fragment; onDestroy or
     * onDetach, whichever finds it set, recycles it.
     */
    Bitmap scaledBitmap = null;
    @Override
    public void onDestroy() {
        if(scaledBitmap != null && !scaledBitmap.isRecycled()) {
        	scaledBitmap.recycle();
        	// Nulling after recycle lets the later of onDestroy and onDetach skip it.
        	scaledBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if(scaledBitmap != null && !scaledBitmap.isRecycled()) {
        	scaledBitmap.recycle();
        	scaledBitmap = null;
        }
        super.onDetach();
    }
}
