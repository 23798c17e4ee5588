/*
 * Provides a comment input bar that holds a text editor, a send button, a paged emoji picker and a
 * "more" panel with image and contact pickers. The view runs in one of three modes through
 * changeModel: text mode shows the soft keyboard and hides both panels, while face and more modes
 * toggle their own panel, hide the keyboard and switch the window to adjust-pan. The host activity
 * must pass its onActivityResult calls to this view so that a picked photo or contact reaches the
 * editor. When the send listener fires, the host reads the result through getCommentText and
 * getSelectPhotoUri.
 */
package com.zaldara.gundam.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.StartActivityManager;
import com.zaldara.gundam.adapter.FaceAdapter;
import com.zaldara.gundam.adapter.ViewPagerAdapter;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.face.Face;
import com.zaldara.gundam.text.SpanFactory;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.FaceUtil;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentInputView extends LinearLayout implements AdapterView.OnItemClickListener{
    private final Context context;
    /**
     * Holds the emoji pages, replaced in initFace by the FaceUtil result; each inner list becomes
     * one grid page of the pager.
     */
    private static List<List<Face>> faces = new ArrayList<List<Face>>();
    /**
     * Mode values accepted by changeModel; any other value is ignored there.
     */
    public static int MODEL_TEXT = 1;
    public static int MODEL_FACE = 2;
    public static int MODEL_MORE = 3;
    private ImageButton face;
    private LinearLayout moreLayout;
    private ImageButton more;
    private LinearLayout faceChoose;
    private LinearLayout selectImage;
    private LinearLayout selectContact;
    private GridView addGridView;
    EditText editor;
    ImageButton sendView;
    InputMethodManager inputManager;
    String selectPhotoUri;
    /**
     * Set to true by loadingUploadImage and otherwise changed only through setIsPhotoUploading, so
     * the host owns resetting it.
     */
    Boolean isPhotoUploading = false;
    int businessType = 1;
    long businessId = 0;
    /**
     * Request codes the host must pass back unchanged through onActivityResult so that the result
     * reaches the correct branch.
     */
    public final int REQUEST_CODE_SELECT_IMAGE = 1;
    private final int REQUEST_CODE_CONTACT = 11;
    private View rootView;
    FrameLayout photoFrom;
    ImageView photo;
    ImageView deletePhoto;
    ProgressBar uploadingPhoto;
    TextView maskPhoto;
    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
		checkCanSubmit();
    }

    public CommentInputView(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    
    
    /**
     * The emoji pager must be built in initFace before initPoint runs, because initPoint creates
     * one indicator dot per entry in pageViews. Both pickers cast the context to Activity, so this
     * view only works when it is inflated inside an Activity.
     */
    private void initView() {
    	inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        rootView = LayoutInflater.from(context).inflate(R.layout.comment_input, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(rootView, lp);
        sendView = (ImageButton)rootView.findViewById(R.id.comment_editor_send);
        sendView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only the raw text is checked for emptiness; a selected photo alone does not
                // pass. The view never clears itself after sending, so the listener has to read
                // the text and clear it.
                String content = editor.getText().toString();
                if(CheckUtil.isNull(content)) {
                    Toast.makeText(context, "内容不可为空", Toast.LENGTH_LONG).show();
                } else {
                    if(addCommentListener != null) {
                        addCommentListener.addComment();
                    }
                }
                
            }
        });
        editor = (EditText)rootView.findViewById(R.id.comment_editor);
        editor.requestFocus();
        editor.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                changeModel(MODEL_TEXT);
            }
        });

        editor.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                checkCanSubmit();
            }
        });
        selectImage = (LinearLayout)rootView.findViewById(R.id.comment_editor_select_image);
        LinearLayout.LayoutParams p1 = (LayoutParams) selectImage.getLayoutParams();
        // Sizes the two picker tiles as equal squares that share the screen width minus a 100dp
        // allowance; for example, with screenWidth 1080 and dip2px(100) returning 300, each tile
        // is (1080-300)/4 = 195 px on a side.
        int moreWidth = (N13Application.screenWidth - Utils.dip2px(100)) / 4;
        p1.width = moreWidth;
        p1.height = moreWidth;
        selectImage.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                StartActivityManager.startAlubmActivityForResult((Activity)context, 2, 1, REQUEST_CODE_SELECT_IMAGE);
            }
        });
        selectContact = (LinearLayout)rootView.findViewById(R.id.comment_editor_select_contact);
        selectContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityManager.startContactActivityForResult((Activity)context, REQUEST_CODE_CONTACT);
            }
        });
        LinearLayout.LayoutParams p2 = (LayoutParams) selectContact.getLayoutParams();
        p2.width = moreWidth;
        p2.height = moreWidth;
        
        // Looks this up on the view itself rather than on rootView; because rootView is a child of
        // this view, the search still finds the panel.
        moreLayout = (LinearLayout)findViewById(R.id.more_layout);
        more = (ImageButton)rootView.findViewById(R.id.more);
        more.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                changeModel(MODEL_MORE);
            }
        });
        photoFrom = (FrameLayout)rootView.findViewById(R.id.comment_editor_photo_form);
        photo = (ImageView) photoFrom.findViewById(R.id.comment_editor_photo);
        deletePhoto = (ImageView) photoFrom.findViewById(R.id.comment_editor_photo_delete);
        deletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage();
            }
        });
        uploadingPhoto = (ProgressBar) photoFrom.findViewById(R.id.comment_editor_photo_progress);
        maskPhoto = (TextView) photoFrom.findViewById(R.id.comment_editor_photo_mask);
        face = (ImageButton)rootView.findViewById(R.id.face);
        faceChoose = (LinearLayout)rootView.findViewById(R.id.face_choose);
        face.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeModel(MODEL_FACE);
            }
        });
        initFace();
        this.initPoint();
    }
    
    /**
     * Only handles a result code of 1. For a photo it takes the first path of the "photos" list,
     * and the early return keeps the contact branch from running.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_SELECT_IMAGE && resultCode == 1) {
            List<String> list = data.getStringArrayListExtra(
                    "photos");
            if(list != null && list.size() > 0) {
                selectImage(list.get(0));
            }
            return;
        }
        if(requestCode == REQUEST_CODE_CONTACT && resultCode == 1) {
            addContact(data);
        }
    }
    
    /**
     * Resets the preview overlay to its non-uploading state (delete icon shown, progress and mask
     * hidden) before showing the frame and loading the file.
     */
    protected void selectImage(String path) {
        selectPhotoUri = path;
        deletePhoto.setVisibility(View.VISIBLE);
        uploadingPhoto.setVisibility(View.GONE);
        maskPhoto.setVisibility(View.GONE);
        photoFrom.setVisibility(View.VISIBLE);
        DisplayImageOptions options = ImageUtil.getImageDisplayOptions(false, false);
        ImageLoader.getInstance().displayImage( "file://"+path, photo, options);
    }
    /**
     * Clearing the path as well as hiding the frame makes getSelectPhotoUri return null, so the
     * host sends no image afterwards.
     */
    public void deleteImage() {
    	hidePhotoFrom();
        selectPhotoUri = null;
    }
    
    /**
     * Ignores a null intent or a missing "contactUser" extra; otherwise SpanFactory inserts the
     * user into the editor as a contact span.
     */
    protected void addContact(Intent data) {
        if(data != null) {
            User user = (User)data.getSerializableExtra("contactUser");
            if(user != null) {
                SpanFactory.addContactSpan(editor, user);
            }
        }
    }
    public void setOnAddCommentListener(final IAddCommentListener addCommentListener) {
        this.addCommentListener = addCommentListener;
    }
    
    private IAddCommentListener addCommentListener;
    
    public interface IAddCommentListener{
        public void addComment() ;
    }

    /**
     * Returns the text as encoded by SpanFactory, so contact spans come out in their encoded form
     * and not as the displayed label.
     */
    public String getCommentText() {
    	return SpanFactory.getEncodeText(editor);
    }

    public void clearCommentText() {
        editor.setText("");
    }
    public void hideFaceChoose() {
        faceChoose.setVisibility(GONE);
    }
    /**
     * Puts both toggle icons back to their inactive image and hides both panels, without showing
     * or hiding the soft keyboard.
     */
    public void hideExtendView() {
    	face.setImageResource(R.drawable.icon_face);
    	more.setImageResource(R.drawable.icon_comment_more);
    	moreLayout.setVisibility(GONE);
    	faceChoose.setVisibility(GONE);
    }
    /**
     * Returning false from onCreateActionMode stops the selection action mode from starting.
     * Long-click and text selection are also turned off, so the editor offers no copy or paste
     * menu.
     */
    protected void editorNoCopy() {
        editor.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { 
                return false;
            } 
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { 
                return false;
            } 
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { 
                return false;
            } 
            public void onDestroyActionMode(ActionMode mode) { 
                
            }
        });
        editor.setLongClickable(false); 
        editor.setTextIsSelectable(false);
    }
    
    public String getSelectPhotoUri() {
        return selectPhotoUri;
    }
    /**
     * Switches the preview into the uploading state: the delete icon is hidden so the image cannot
     * be removed mid-upload, and the progress bar and mask are shown.
     */
    public void loadingUploadImage(){
    	isPhotoUploading = true;
    	checkCanSubmit();
    	deletePhoto.setVisibility(View.GONE);
    	uploadingPhoto.setVisibility(View.VISIBLE);
    	maskPhoto.setVisibility(View.VISIBLE);
    }
    public void hidePhotoFrom() {
    	photoFrom.setVisibility(View.GONE);
    }

	public void checkCanSubmit(){
	}

	public Boolean getIsPhotoUploading() {
		return isPhotoUploading;
	}

	public void setIsPhotoUploading(Boolean isPhotoUploading) {
		this.isPhotoUploading = isPhotoUploading;
	}



	

	/**
	 * Acts only when the editor's encoded text is empty, so a draft the user has typed is never
	 * overwritten. In that case it restores the given text as spans and puts the photo overlay
	 * back in its non-uploading state.
	 */
	public void resetCommentText(CharSequence text) {
        String content = getCommentText();
        if(CheckUtil.isNull(content)) {
        	SpanFactory.setSpanText(editor, text);
        	
            uploadingPhoto.setVisibility(View.GONE);
            maskPhoto.setVisibility(View.GONE);
            deletePhoto.setVisibility(View.VISIBLE);
        }
        
    }

	/**
	 * A null user is ignored. An empty editor is first seeded with a reply prefix and the cursor
	 * is moved to its end, so the contact span lands after the prefix; existing text is kept and
	 * the span is inserted at the cursor.
	 */
	public void reply(User user) {
		if (user != null) {
			if (CheckUtil.isNull(SpanFactory.getEncodeText(editor))) {
				editor.setText("回复");
				editor.setSelection(editor.getText().length());
			}
			SpanFactory.addContactSpan(editor, user);
			showSoftInput();
		}

	}
	
	// 表情相关
	private int currIndex = 0;// 当前页卡编号
	
	private ViewPager vpFace;
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> pointViews;
	private LinearLayout layoutPoint;
	private int keyboardHeight;

	/**
	 * Builds one four-column GridView per emoji page, with a transparent background, cache hint
	 * and selector. This view listens for clicks on every grid, so onItemClick handles taps from
	 * all pages.
	 */
	private void initFace() {
		faces = FaceUtil.getFaces(getContext());

		// 表情部分
		vpFace = (ViewPager) findViewById(R.id.vp_face);
		pageViews = new ArrayList<View>();

		// 添加表情页
		for (int i = 0; i < faces.size(); i++) {
			GridView view = new GridView(context);
			FaceAdapter adapter = new FaceAdapter(context, faces.get(i));
			view.setAdapter(adapter);
			view.setOnItemClickListener(this);
			view.setNumColumns(4);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(Color.TRANSPARENT);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		vpFace.setAdapter(new ViewPagerAdapter(pageViews, (Activity) context));
		vpFace.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// 改变小圆点的图片
				pointViews.get(currIndex).setBackgroundResource(R.drawable.d);
				currIndex = arg0;
				pointViews.get(arg0).setBackgroundResource(R.drawable.d_selected);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 初始化底部小圆点
	 */
	private void initPoint() {

		// Adds one dot of 8x8 px with 10 px side margins for each page. These are raw pixels, not
		// dp. Only the first dot starts selected, which matches currIndex starting at 0.
		layoutPoint = (LinearLayout) rootView.findViewById(R.id.iv_image);
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(context);
			imageView.setBackgroundResource(R.drawable.d);
			LayoutParams layoutParams = new LayoutParams(
					new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));

			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			layoutPoint.addView(imageView, layoutParams);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.d_selected);
			}
			pointViews.add(imageView);

		}
	}

	/**
	 * 设置表情图标所在View的container高度，与软键盘一致
	 */
	public void setFaceViewHeight(int paramInt) {
		// Zero or negative heights are ignored, so the panel keeps its current height until a real
		// keyboard height is passed in.
		if (paramInt > 0) {
			this.keyboardHeight = paramInt;
			ViewGroup.LayoutParams localLayoutParams = faceChoose.getLayoutParams();
			localLayoutParams.height = paramInt;
			faceChoose.setLayoutParams(localLayoutParams);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Inserts the face's character in place of the current selection, and min/max handles a
		// backwards selection: a selection from 5 to 2 replaces the range 2..5. A negative start
		// means the editor has no cursor, so the character is appended.
		Face face = (Face) parent.getAdapter().getItem(position);
		String str = face.getCharacter();

		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();
		if (start < 0) {
			editor.append(str);
		} else {
			editor.getText().replace(Math.min(start, end), Math.max(start, end),
					str, 0, str.length());
		}
	}

	/**
	 * 判断是否显示扩展视图
	 */
	public boolean isShowExtendView() {
		// isShown is true only when the view and all of its ancestors are visible, so a panel
		// inside a hidden parent counts as not shown.
		return faceChoose.isShown() || moreLayout.isShown();
	}
	/**
	 * Hides both panels and switches the window to adjust-resize before asking for the keyboard,
	 * so the layout shrinks above the keyboard instead of being panned.
	 */
	public void showSoftInput() {
		faceChoose.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		editor.requestFocus();
		((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		inputManager.showSoftInput(editor, 0);
	}
	public void hideSoftInput() {
		if (inputManager.isActive()) {
			inputManager.hideSoftInputFromWindow(editor.getWindowToken(), 0);
		}
	}
	/**
	 * 判断触摸点是否在本控件内,true在范围内,false在范围外
	 */
	public boolean inRange(MotionEvent ev) {
		int[] location = new int[2];
		// 获取当前控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
		this.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if (ev.getX() < x || ev.getX() > (x + getWidth()) || ev.getY() < y
				|| ev.getY() > (y + getHeight())) {
			return false;
		} else {
			return true; // 没有超出边界
		}

	}
	/**
	 * Toggles the emoji panel. When opening it, the method switches the window to adjust-pan and
	 * hides the keyboard, and it also closes the more panel and resets its icon, so that only one
	 * panel is ever visible.
	 */
	private void doFace() {
		if (faceChoose.isShown()) {
			faceChoose.setVisibility(View.GONE);
			face.setImageResource(R.drawable.icon_face);
		} else {
			((Activity)context).getWindow().setSoftInputMode(	WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			hideSoftInput();
			face.setImageResource(R.drawable.icon_face_act);
			more.setImageResource(R.drawable.icon_comment_more);
			faceChoose.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Mirrors doFace for the more panel: opening it closes the emoji panel and resets the face
	 * icon.
	 */
	private void doMore() {
		if (moreLayout.isShown()) {
			moreLayout.setVisibility(GONE);
			more.setImageResource(R.drawable.icon_comment_more);
		} else {
			((Activity)context).getWindow().setSoftInputMode(	WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			hideSoftInput();
			more.setImageResource(R.drawable.icon_comment_more_act);
			face.setImageResource(R.drawable.icon_face);
			moreLayout.setVisibility(View.VISIBLE);
			faceChoose.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Text mode resets both icons here, because showSoftInput hides the panels but leaves their
	 * icons unchanged.
	 */
	public void changeModel(int model) {
		if(model == MODEL_TEXT) {
			face.setImageResource(R.drawable.icon_face);
			more.setImageResource(R.drawable.icon_comment_more);
			showSoftInput();
		} else if(model == MODEL_FACE) {
			doFace();
		} else if(model == MODEL_MORE) {
			doMore();
		}
	}
}
