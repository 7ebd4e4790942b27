/*
 * Maps named attribute groups to attribute ids: each group pairs an int array of ids with int
 * constants that give each name's position in that array. A caller resolves values against one
 * array and reads each back through the matching index constant, so array order and constants must
 * change together. Every array is in ascending numeric order, and each group's constants cover
 * every slot from zero to length minus one exactly once. No id value appears in two arrays, and
 * the nested class holds static data only and runs no logic.
 */
package com.galrarel.android.hotchat;

/**
 * Outer holder that only exposes the nested Styleables table; it declares no fields or methods of
 * its own.
 */
public final class ResourceIds {
	/**
	 * Each group follows one pattern: an int array named after the group, then Group_attr
	 * constants listed by name rather than by slot, so the order of the constant lines says
	 * nothing about array order. Across all groups the larger ids form one unbroken run from
	 * 2130771970 to 2130772143.
	 */
	public static final class Styleables {
		/**
		 * Eleven ids, so valid indices are 0 to 10; AbsListView_choiceMode is 9 and reads the slot
		 * holding 2130771979. Because values ascend, inserting an id in the middle shifts every
		 * later slot, and each index constant after it must move by one.
		 */
		public static final int[] AbsListView = { 2130771970, 2130771971,
				2130771972, 2130771973, 2130771974, 2130771975, 2130771976,
				2130771977, 2130771978, 2130771979, 2130771980 };
		/**
		 * Index constants are compile-time int constants, so Java copies their values into the
		 * code that reads them; changing one means rebuilding every user, or old indices keep
		 * pointing at the wrong slot of a rebuilt array.
		 */
		public static final int AbsListView_cacheColorHint = 6;
		public static final int AbsListView_choiceMode = 9;
		public static final int AbsListView_drawSelectorOnTop = 1;
		public static final int AbsListView_fastScrollAlwaysVisible = 10;
		public static final int AbsListView_fastScrollEnabled = 7;
		public static final int AbsListView_listSelector = 0;
		public static final int AbsListView_scrollingCache = 3;
		public static final int AbsListView_smoothScrollbar = 8;
		public static final int AbsListView_stackFromBottom = 2;
		public static final int AbsListView_textFilterEnabled = 4;
		public static final int AbsListView_transcriptMode = 5;

		/**
		 * Nineteen ids at slots 0 to 18; CropImageView_imgSrc at 0 reads 2130771981 and
		 * CropImageView_cropEnabled at 18 reads 2130771999, the last entry.
		 */
		public static final int[] CropImageView = { 2130771981, 2130771982,
				2130771983, 2130771984, 2130771985, 2130771986, 2130771987,
				2130771988, 2130771989, 2130771990, 2130771991, 2130771992,
				2130771993, 2130771994, 2130771995, 2130771996, 2130771997,
				2130771998, 2130771999 };
		public static final int CropImageView_backgroundColor = 2;
		public static final int CropImageView_cropEnabled = 18;
		public static final int CropImageView_cropMode = 1;
		public static final int CropImageView_frameColor = 4;
		public static final int CropImageView_frameStrokeWeight = 16;
		public static final int CropImageView_guideColor = 6;
		public static final int CropImageView_guideShowMode = 7;
		public static final int CropImageView_guideStrokeWeight = 17;
		public static final int CropImageView_handleColor = 5;
		public static final int CropImageView_handleShowMode = 8;
		public static final int CropImageView_handleSize = 9;
		public static final int CropImageView_imgSrc = 0;
		public static final int CropImageView_lineWidth = 15;
		public static final int CropImageView_maxFrameRatio = 14;
		public static final int CropImageView_minFrameHeight = 12;
		public static final int CropImageView_minFrameRatio = 13;
		public static final int CropImageView_minFrameWidth = 11;
		public static final int CropImageView_overlayColor = 3;
		public static final int CropImageView_touchPadding = 10;

		/**
		 * Single-entry groups like this have only slot 0, so their one index constant is 0 and any
		 * other index falls outside the array.
		 */
		public static final int[] CustomProgressBar = { 2130772000 };
		public static final int CustomProgressBar_progressDrawable = 0;

		/**
		 * Three slots; DayTimeView_marginLeft at 0 selects the smallest id 2130772001, even though
		 * it is listed last among the constants.
		 */
		public static final int[] DayTimeView = { 2130772001, 2130772002,
				2130772003 };
		public static final int DayTimeView_dividerWidth = 1;
		public static final int DayTimeView_itemHeight = 2;
		public static final int DayTimeView_marginLeft = 0;

		/**
		 * Eighteen slots holding 2130772004 through 2130772021 with no gaps, so each constant
		 * equals its id minus 2130772004; drag_enabled at 10 gives 2130772014.
		 */
		public static final int[] DragSortListView = { 2130772004, 2130772005,
				2130772006, 2130772007, 2130772008, 2130772009, 2130772010,
				2130772011, 2130772012, 2130772013, 2130772014, 2130772015,
				2130772016, 2130772017, 2130772018, 2130772019, 2130772020,
				2130772021 };
		/**
		 * click_remove_id at 16 reads 2130772020, one slot before use_default_controller at 17,
		 * the final entry.
		 */
		public static final int DragSortListView_click_remove_id = 16;
		public static final int DragSortListView_collapsed_height = 0;
		public static final int DragSortListView_drag_enabled = 10;
		public static final int DragSortListView_drag_handle_id = 14;
		public static final int DragSortListView_drag_scroll_start = 1;
		public static final int DragSortListView_drag_start_mode = 13;
		public static final int DragSortListView_drop_animation_duration = 9;
		public static final int DragSortListView_fling_handle_id = 15;
		public static final int DragSortListView_float_alpha = 6;
		public static final int DragSortListView_float_background_color = 3;
		public static final int DragSortListView_max_drag_scroll_speed = 2;
		public static final int DragSortListView_remove_animation_duration = 8;
		public static final int DragSortListView_remove_enabled = 12;
		public static final int DragSortListView_remove_mode = 4;
		public static final int DragSortListView_slide_shuffle_speed = 7;
		public static final int DragSortListView_sort_enabled = 11;
		public static final int DragSortListView_track_drag_sort = 5;
		public static final int DragSortListView_use_default_controller = 17;

		public static final int[] Emoticon = { 2130772022 };
		public static final int Emoticon_emoticonSize = 0;

		/**
		 * Two slots: fixOrientation reads 2130772023 at slot 0 and aspectRatio reads 2130772024 at
		 * slot 1.
		 */
		public static final int[] FixedAspectRatio = { 2130772023, 2130772024 };
		public static final int FixedAspectRatio_aspectRatio = 1;
		public static final int FixedAspectRatio_fixOrientation = 0;

		/**
		 * ListView here is an int array field of this table, holding five ids at slots 0 to 4;
		 * footerDividersEnabled at 2 reads 2130772027.
		 */
		public static final int[] ListView = { 2130772025, 2130772026,
				2130772027, 2130772028, 2130772029 };
		public static final int ListView_dividerHeight = 0;
		public static final int ListView_footerDividersEnabled = 2;
		public static final int ListView_headerDividersEnabled = 1;
		public static final int ListView_overScrollFooter = 4;
		public static final int ListView_overScrollHeader = 3;

		/**
		 * Four slots; plaLandscapeColumnNumber sits at 1 between plaColumnNumber at 0 and the two
		 * padding entries at 2 and 3, so the column-count values come from 2130772030 and
		 * 2130772031.
		 */
		public static final int[] PinterestLikeAdapterView = { 2130772030,
				2130772031, 2130772032, 2130772033 };
		public static final int PinterestLikeAdapterView_plaColumnNumber = 0;
		public static final int PinterestLikeAdapterView_plaColumnPaddingLeft = 2;
		public static final int PinterestLikeAdapterView_plaColumnPaddingRight = 3;
		public static final int PinterestLikeAdapterView_plaLandscapeColumnNumber = 1;

		/**
		 * Two slots; line_width at 0 reads 2130772034 and radius at 1 reads 2130772035.
		 */
		public static final int[] ProgressImageView = { 2130772034, 2130772035 };
		public static final int ProgressImageView_line_width = 0;
		public static final int ProgressImageView_radius = 1;

		/**
		 * Ten slots starting at 2130772036; matProg_progressIndeterminate at 0 is the first id and
		 * matProg_linearProgress at 9 is the last, 2130772045.
		 */
		public static final int[] ProgressWheel = { 2130772036, 2130772037,
				2130772038, 2130772039, 2130772040, 2130772041, 2130772042,
				2130772043, 2130772044, 2130772045 };
		public static final int ProgressWheel_matProg_barColor = 1;
		public static final int ProgressWheel_matProg_barSpinCycleTime = 5;
		public static final int ProgressWheel_matProg_barWidth = 8;
		public static final int ProgressWheel_matProg_circleRadius = 6;
		public static final int ProgressWheel_matProg_fillRadius = 7;
		public static final int ProgressWheel_matProg_linearProgress = 9;
		public static final int ProgressWheel_matProg_progressIndeterminate = 0;
		public static final int ProgressWheel_matProg_rimColor = 2;
		public static final int ProgressWheel_matProg_rimWidth = 3;
		public static final int ProgressWheel_matProg_spinSpeed = 4;

		/**
		 * Two slots; xRadius at 0 and yRadius at 1 read 2130772046 and 2130772047.
		 */
		public static final int[] RoundAngleImageView = { 2130772046,
				2130772047 };
		public static final int RoundAngleImageView_xRadius = 0;
		public static final int RoundAngleImageView_yRadius = 1;

		/**
		 * Mixes one id from a much lower numeric range with seven from the shared run; ascending
		 * order puts the lower one first, which is why the android_-prefixed constant takes slot 0
		 * and the rest start at 1.
		 */
		public static final int[] RoundImageView = { 16843037, 2130772048,
				2130772049, 2130772050, 2130772051, 2130772052, 2130772053,
				2130772054 };
		public static final int RoundImageView_android_scaleType = 0;
		/**
		 * Worked slot: border_color is 6, and since slot 0 holds the lower id, the shared run
		 * begins at slot 1, giving 2130772048 + 5 = 2130772053.
		 */
		public static final int RoundImageView_border_color = 6;
		public static final int RoundImageView_border_width = 5;
		public static final int RoundImageView_left_bottom = 3;
		public static final int RoundImageView_left_top = 1;
		public static final int RoundImageView_oval = 7;
		public static final int RoundImageView_right_bottom = 4;
		public static final int RoundImageView_right_top = 2;

		/**
		 * Eight slots from 2130772055 to 2130772062; roundColor at 0 reads the first, style at 7
		 * the last, and max at 5 reads 2130772060.
		 */
		public static final int[] RoundProgressBar = { 2130772055, 2130772056,
				2130772057, 2130772058, 2130772059, 2130772060, 2130772061,
				2130772062 };
		public static final int RoundProgressBar_max = 5;
		public static final int RoundProgressBar_roundColor = 0;
		public static final int RoundProgressBar_roundProgressColor = 1;
		public static final int RoundProgressBar_roundWidth = 2;
		public static final int RoundProgressBar_style = 7;
		public static final int RoundProgressBar_textColor = 3;
		public static final int RoundProgressBar_textIsDisplayable = 6;
		public static final int RoundProgressBar_textSize = 4;

		/**
		 * Twenty-five ids: the twenty-two lower values come first and are the ones named with the
		 * android_ prefix at slots 0 to 21, then the three larger ids fill 22 to 24.
		 */
		public static final int[] StickyListHeadersListView = { 16842879,
				16842965, 16842966, 16842967, 16842968, 16842969, 16842974,
				16842976, 16842987, 16843003, 16843004, 16843005, 16843006,
				16843008, 16843009, 16843049, 16843050, 16843051, 16843302,
				16843457, 16843573, 16843685, 2130772063, 2130772064,
				2130772065 };
		public static final int StickyListHeadersListView_android_cacheColorHint = 14;
		public static final int StickyListHeadersListView_android_choiceMode = 17;
		public static final int StickyListHeadersListView_android_clipToPadding = 8;
		public static final int StickyListHeadersListView_android_divider = 15;
		public static final int StickyListHeadersListView_android_dividerHeight = 16;
		public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;
		public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;
		public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 20;
		public static final int StickyListHeadersListView_android_fastScrollEnabled = 18;
		public static final int StickyListHeadersListView_android_listSelector = 9;
		public static final int StickyListHeadersListView_android_overScrollMode = 19;
		public static final int StickyListHeadersListView_android_padding = 1;
		public static final int StickyListHeadersListView_android_paddingBottom = 5;
		public static final int StickyListHeadersListView_android_paddingLeft = 2;
		public static final int StickyListHeadersListView_android_paddingRight = 4;
		public static final int StickyListHeadersListView_android_paddingTop = 3;
		public static final int StickyListHeadersListView_android_requiresFadingEdge = 21;
		public static final int StickyListHeadersListView_android_scrollbarStyle = 0;
		public static final int StickyListHeadersListView_android_scrollbars = 6;
		public static final int StickyListHeadersListView_android_scrollingCache = 12;
		public static final int StickyListHeadersListView_android_stackFromBottom = 11;
		public static final int StickyListHeadersListView_android_transcriptMode = 13;
		/**
		 * Non-prefixed entries follow the lower block: stickyListHeadersListViewStyle at 22 reads
		 * 2130772063, hasStickyHeaders at 23 reads 2130772064 and isDrawingListUnderStickyHeader
		 * at 24 reads 2130772065.
		 */
		public static final int StickyListHeadersListView_hasStickyHeaders = 23;
		public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 24;
		public static final int StickyListHeadersListView_stickyListHeadersListViewStyle = 22;

		/**
		 * Largest group, 67 ids from 2130772066 to 2130772132 with no gaps, so any View_ constant
		 * equals its id minus 2130772066. None of its names carry the android_ prefix, so every
		 * slot holds a value from the larger run.
		 */
		public static final int[] View = { 2130772066, 2130772067, 2130772068,
				2130772069, 2130772070, 2130772071, 2130772072, 2130772073,
				2130772074, 2130772075, 2130772076, 2130772077, 2130772078,
				2130772079, 2130772080, 2130772081, 2130772082, 2130772083,
				2130772084, 2130772085, 2130772086, 2130772087, 2130772088,
				2130772089, 2130772090, 2130772091, 2130772092, 2130772093,
				2130772094, 2130772095, 2130772096, 2130772097, 2130772098,
				2130772099, 2130772100, 2130772101, 2130772102, 2130772103,
				2130772104, 2130772105, 2130772106, 2130772107, 2130772108,
				2130772109, 2130772110, 2130772111, 2130772112, 2130772113,
				2130772114, 2130772115, 2130772116, 2130772117, 2130772118,
				2130772119, 2130772120, 2130772121, 2130772122, 2130772123,
				2130772124, 2130772125, 2130772126, 2130772127, 2130772128,
				2130772129, 2130772130, 2130772131, 2130772132 };
		/**
		 * Highest index in the table: 2130772066 + 66 gives 2130772132, the final entry, so this
		 * constant needs the array to keep all 67 slots.
		 */
		public static final int View_accessibilityFocusable = 66;
		public static final int View_alpha = 50;
		public static final int View_clickable = 36;
		public static final int View_contentDescription = 47;
		public static final int View_drawingCacheQuality = 40;
		public static final int View_duplicateParentState = 42;
		public static final int View_fadeScrollbars = 18;
		public static final int View_fadingEdge = 28;
		public static final int View_fadingEdgeLength = 30;
		public static final int View_filterTouchesWhenObscured = 39;
		public static final int View_fitsSystemWindows = 14;
		public static final int View_focusable = 11;
		public static final int View_focusableInTouchMode = 12;
		public static final int View_hapticFeedbackEnabled = 46;
		/**
		 * View_id at 0 reads 2130772066, the smallest id in this group.
		 */
		public static final int View_id = 0;
		public static final int View_importantForAccessibility = 65;
		public static final int View_isScrollContainer = 17;
		public static final int View_keepScreenOn = 41;
		public static final int View_layerType = 61;
		public static final int View_layoutDirection = 62;
		public static final int View_longClickable = 37;
		public static final int View_minHeight = 43;
		public static final int View_minWidth = 44;
		public static final int View_nextFocusDown = 34;
		public static final int View_nextFocusForward = 35;
		public static final int View_nextFocusLeft = 31;
		public static final int View_nextFocusRight = 32;
		public static final int View_nextFocusUp = 33;
		public static final int View_onClick = 48;
		public static final int View_overScrollMode = 49;
		public static final int View_padding = 4;
		public static final int View_paddingBottom = 8;
		public static final int View_paddingEnd = 10;
		public static final int View_paddingLeft = 5;
		public static final int View_paddingRight = 7;
		public static final int View_paddingStart = 9;
		public static final int View_paddingTop = 6;
		public static final int View_requiresFadingEdge = 29;
		public static final int View_rotation = 55;
		public static final int View_rotationX = 56;
		public static final int View_rotationY = 57;
		public static final int View_saveEnabled = 38;
		public static final int View_scaleX = 58;
		public static final int View_scaleY = 59;
		public static final int View_scrollX = 2;
		public static final int View_scrollY = 3;
		public static final int View_scrollbarAlwaysDrawHorizontalTrack = 26;
		public static final int View_scrollbarAlwaysDrawVerticalTrack = 27;
		public static final int View_scrollbarDefaultDelayBeforeFade = 20;
		public static final int View_scrollbarFadeDuration = 19;
		public static final int View_scrollbarSize = 21;
		public static final int View_scrollbarStyle = 16;
		public static final int View_scrollbarThumbHorizontal = 22;
		public static final int View_scrollbarThumbVertical = 23;
		public static final int View_scrollbarTrackHorizontal = 24;
		public static final int View_scrollbarTrackVertical = 25;
		public static final int View_scrollbars = 15;
		public static final int View_soundEffectsEnabled = 45;
		public static final int View_tag = 1;
		public static final int View_textAlignment = 64;
		public static final int View_textDirection = 63;
		public static final int View_transformPivotX = 53;
		public static final int View_transformPivotY = 54;
		public static final int View_translationX = 51;
		public static final int View_translationY = 52;
		public static final int View_verticalScrollbarPosition = 60;
		public static final int View_visibility = 13;

		/**
		 * Ten slots continuing the run at 2130772133; animateLayoutChanges at 0 reads that value
		 * and splitMotionEvents at 9 reads 2130772142.
		 */
		public static final int[] ViewGroup = { 2130772133, 2130772134,
				2130772135, 2130772136, 2130772137, 2130772138, 2130772139,
				2130772140, 2130772141, 2130772142 };
		public static final int ViewGroup_addStatesFromChildren = 7;
		public static final int ViewGroup_alwaysDrawnWithCache = 6;
		public static final int ViewGroup_animateLayoutChanges = 0;
		public static final int ViewGroup_animationCache = 4;
		public static final int ViewGroup_clipChildren = 1;
		public static final int ViewGroup_clipToPadding = 2;
		public static final int ViewGroup_descendantFocusability = 8;
		public static final int ViewGroup_layoutAnimation = 3;
		public static final int ViewGroup_persistentDrawingCache = 5;
		public static final int ViewGroup_splitMotionEvents = 9;

		/**
		 * Last group; its single slot holds 2130772143, the highest id in any array here, read
		 * through VolumeSizeView_volume_color at 0.
		 */
		public static final int[] VolumeSizeView = { 2130772143 };
		public static final int VolumeSizeView_volume_color = 0;
	}
}
