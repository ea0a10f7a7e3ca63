/*
 * Holds fixed int arrays of attribute ids and int constants that give the position of each named
 * id inside the array it is named after. A caller indexes an array with one of that array's
 * constants to get one id, so an array and its constants have to be edited together. Many ids
 * recur across arrays at different positions, and several arrays hold entries that no constant
 * points at. Every member is static. The arrays BottomSheetBehavior_Layout and Chip get their
 * contents only when the static block at the end runs.
 */
package app.ui.resources;

/**
 * Attribute id arrays for styled views, named as Material Components' R.styleable names them.
 * Each array is followed by the positions of its entries, named after the array they index into.
 */
public final class ResourceIds {
   /**
    * Each index constant equals the position of its entry, so
    * AppBarLayout[AppBarLayout_elevation] is 2130968936. Every array here lists its ids in
    * ascending numeric order. Inserting an id to keep that order shifts every later entry up by
    * one, so all constants after the insertion point have to be raised by one to keep pointing at
    * the same id.
    */
   public static final int[] AppBarLayout = new int[]{16842964, 16843919, 16844096, 2130968936, 2130968961, 2130969209, 2130969210, 2130969599};
   /**
    * In this array, positions 0 to 2 hold the three smallest ids. Because the order is ascending,
    * the names with the android_ prefix come ahead of the rest.
    */
   public static final int AppBarLayout_android_background = 0;
   public static final int AppBarLayout_android_touchscreenBlocksFocus = 1;
   public static final int AppBarLayout_android_keyboardNavigationCluster = 2;
   /**
    * The id 2130968936 at position 3 here is also at FloatingActionButton 4, MaterialButton 9,
    * NavigationView 3 and SnackbarLayout 6. Each of those arrays has its own elevation constant
    * with its own position.
    */
   public static final int AppBarLayout_elevation = 3;
   public static final int AppBarLayout_expanded = 4;
   public static final int AppBarLayout_liftOnScroll = 5;
   public static final int AppBarLayout_liftOnScrollTargetViewId = 6;
   /**
    * Like every int constant in this class, this is a compile-time constant that javac copies into
    * each class that reads it. After its value changes, those classes must be recompiled, or they
    * keep using the old position.
    */
   public static final int AppBarLayout_statusBarForeground = 7;

   /**
    * This array is separate from AppBarLayout and shares no id with it. Its constants 0 and 1 must
    * not be used on AppBarLayout, where they would return the background and
    * touchscreenBlocksFocus ids instead.
    */
   public static final int[] AppBarLayout_Layout = new int[]{2130969206, 2130969207};
   public static final int AppBarLayout_Layout_layout_scrollFlags = 0;
   public static final int AppBarLayout_Layout_layout_scrollInterpolator = 1;

   /**
    * Badge_backgroundColor is 0 because 2130968657 is the smallest id in the array, not because of
    * its name. Here the ascending ids and the alphabetical order of the names line up.
    */
   public static final int[] Badge = new int[]{2130968657, 2130968668, 2130968670, 2130969070, 2130969280, 2130969342, 2130969774};
   public static final int Badge_backgroundColor = 0;
   public static final int Badge_badgeGravity = 1;
   public static final int Badge_badgeTextColor = 2;
   public static final int Badge_horizontalOffset = 3;
   public static final int Badge_maxCharacterCount = 4;
   public static final int Badge_number = 5;
   public static final int Badge_verticalOffset = 6;

   /**
    * This is a blank final, assigned in the static block at the end of the class. A field
    * initializer placed above that block that read BottomSheetBehavior_Layout would see null,
    * because static initializers run in textual order. The array has 18 entries. Constants cover
    * positions 0 to 16, and position 17 is reachable only by its literal position.
    */
   public static final int[] BottomSheetBehavior_Layout;
   /**
    * Positions 0 and 1 sit before 2130968666, the backgroundTint id at position 2. MaterialButton
    * and SnackbarLayout also hold that id, at their own positions 6 and 4.
    */
   public static final int BottomSheetBehavior_Layout_android_maxWidth = 0;
   public static final int BottomSheetBehavior_Layout_android_elevation = 1;
   public static final int BottomSheetBehavior_Layout_backgroundTint = 2;
   /**
    * Positions 3 to 7 hold the consecutive ids 2130968679 to 2130968683. The next id, 2130968684,
    * is absent here and is held by ScrollingViewBehavior_Layout, so behavior_peekHeight at 8 holds
    * 2130968685.
    */
   public static final int BottomSheetBehavior_Layout_behavior_draggable = 3;
   public static final int BottomSheetBehavior_Layout_behavior_expandedOffset = 4;
   public static final int BottomSheetBehavior_Layout_behavior_fitToContents = 5;
   public static final int BottomSheetBehavior_Layout_behavior_halfExpandedRatio = 6;
   public static final int BottomSheetBehavior_Layout_behavior_hideable = 7;
   public static final int BottomSheetBehavior_Layout_behavior_peekHeight = 8;
   public static final int BottomSheetBehavior_Layout_behavior_saveFlags = 9;
   public static final int BottomSheetBehavior_Layout_behavior_skipCollapsed = 10;
   public static final int BottomSheetBehavior_Layout_gestureInsetBottomIgnored = 11;
   public static final int BottomSheetBehavior_Layout_paddingBottomSystemWindowInsets = 12;
   public static final int BottomSheetBehavior_Layout_paddingLeftSystemWindowInsets = 13;
   public static final int BottomSheetBehavior_Layout_paddingRightSystemWindowInsets = 14;
   public static final int BottomSheetBehavior_Layout_paddingTopSystemWindowInsets = 15;
   /**
    * Position 16 holds 2130969546, which MaterialShape holds at position 0.
    * MaterialShape_shapeAppearance is 0, so it cannot stand in for this constant.
    */
   public static final int BottomSheetBehavior_Layout_shapeAppearance = 16;

   /**
    * This is a blank final assigned in the static block, like BottomSheetBehavior_Layout. Its 42
    * entries span positions 0 to 41. Position 38 has no constant of its own but still counts
    * toward every later position, so removing that entry would shift the ids under
    * Chip_showMotionSpec to Chip_textStartPadding.
    */
   public static final int[] Chip;
   /**
    * Positions 0 to 6 hold the seven smallest ids. Chip_android_textSize at 1 and
    * Chip_android_textColor at 2 hold the same ids as TextAppearance positions 0 and 3.
    */
   public static final int Chip_android_textAppearance = 0;
   public static final int Chip_android_textSize = 1;
   public static final int Chip_android_textColor = 2;
   public static final int Chip_android_ellipsize = 3;
   public static final int Chip_android_maxWidth = 4;
   public static final int Chip_android_text = 5;
   public static final int Chip_android_checkable = 6;
   /**
    * From here the ids start at 2130968747 but are not consecutive. 2130968749 and 2130968750 are
    * absent, so checkedIconTint at 9 holds 2130968751, not 2130968749.
    */
   public static final int Chip_checkedIcon = 7;
   public static final int Chip_checkedIconEnabled = 8;
   public static final int Chip_checkedIconTint = 9;
   public static final int Chip_checkedIconVisible = 10;
   public static final int Chip_chipBackgroundColor = 11;
   public static final int Chip_chipCornerRadius = 12;
   public static final int Chip_chipEndPadding = 13;
   public static final int Chip_chipIcon = 14;
   public static final int Chip_chipIconEnabled = 15;
   public static final int Chip_chipIconSize = 16;
   public static final int Chip_chipIconTint = 17;
   public static final int Chip_chipIconVisible = 18;
   public static final int Chip_chipMinHeight = 19;
   public static final int Chip_chipMinTouchTargetSize = 20;
   public static final int Chip_chipStartPadding = 21;
   public static final int Chip_chipStrokeColor = 22;
   public static final int Chip_chipStrokeWidth = 23;
   public static final int Chip_chipSurfaceColor = 24;
   public static final int Chip_closeIcon = 25;
   public static final int Chip_closeIconEnabled = 26;
   public static final int Chip_closeIconEndPadding = 27;
   public static final int Chip_closeIconSize = 28;
   public static final int Chip_closeIconStartPadding = 29;
   public static final int Chip_closeIconTint = 30;
   public static final int Chip_closeIconVisible = 31;
   /**
    * Holds 2130968950, the same id that FloatingActionButton_ensureMinTouchTargetSize reaches at
    * position 5.
    */
   public static final int Chip_ensureMinTouchTargetSize = 32;
   public static final int Chip_hideMotionSpec = 33;
   public static final int Chip_iconEndPadding = 34;
   public static final int Chip_iconStartPadding = 35;
   /**
    * Holds 2130969440, which also sits at FloatingActionButton 12 and MaterialButton 16 under
    * their rippleColor constants.
    */
   public static final int Chip_rippleColor = 36;
   public static final int Chip_shapeAppearance = 37;
   public static final int Chip_showMotionSpec = 39;
   public static final int Chip_textEndPadding = 40;
   /**
    * Position 41 is the last valid one in Chip. Any constant of 42 or more would throw
    * ArrayIndexOutOfBoundsException when used on this array.
    */
   public static final int Chip_textStartPadding = 41;

   /**
    * Positions 4 and 6 hold the same ids as MaterialButtonToggleGroup positions 1 and 2,
    * selectionRequired and singleSelection. The positions differ because ChipGroup has more
    * entries below them.
    */
   public static final int[] ChipGroup = new int[]{2130968746, 2130968765, 2130968766, 2130968767, 2130969543, 2130969564, 2130969566};
   public static final int ChipGroup_checkedChip = 0;
   public static final int ChipGroup_chipSpacing = 1;
   public static final int ChipGroup_chipSpacingHorizontal = 2;
   public static final int ChipGroup_chipSpacingVertical = 3;
   public static final int ChipGroup_selectionRequired = 4;
   public static final int ChipGroup_singleLine = 5;
   public static final int ChipGroup_singleSelection = 6;

   /**
    * The two clock arrays interleave. ClockHandView_clockHandColor holds 2130968787, which falls
    * between this array's ids 2130968786 and 2130968789.
    */
   public static final int[] ClockFaceView = new int[]{2130968786, 2130968789};
   public static final int ClockFaceView_clockFaceBackgroundColor = 0;
   public static final int ClockFaceView_clockNumberTextColor = 1;

   public static final int[] ClockHandView = new int[]{2130968787, 2130969272, 2130969544};
   public static final int ClockHandView_clockHandColor = 0;
   /**
    * 2130969272 is also the only entry of RadialViewGroup, where the constant with the same suffix
    * is 0 instead of 1.
    */
   public static final int ClockHandView_materialCircleRadius = 1;
   public static final int ClockHandView_selectorSize = 2;

   public static final int[] ExtendedFloatingActionButton_Behavior_Layout = new int[]{2130968677, 2130968678};
   public static final int ExtendedFloatingActionButton_Behavior_Layout_behavior_autoHide = 0;
   /**
    * autoShrink at 1 has no counterpart in FloatingActionButton_Behavior_Layout. That array has
    * length 1, so using this constant on it throws ArrayIndexOutOfBoundsException.
    */
   public static final int ExtendedFloatingActionButton_Behavior_Layout_behavior_autoShrink = 1;

   /**
    * The same id can sit at different positions in different arrays. For example, 2130969546 is at
    * position 13 here but at position 0 in MaterialShape. An index constant is therefore only valid
    * against the array it is named after. Positions 13 and 14 here have no constants, yet
    * FloatingActionButton_showMotionSpec and FloatingActionButton_useCompatPadding still depend on
    * them being present.
    */
   public static final int[] FloatingActionButton = new int[]{16842766, 2130968666, 2130968667, 2130968691, 2130968936, 2130968950, 2130968978, 2130968979, 2130969061, 2130969071, 2130969282, 2130969408, 2130969440, 2130969546, 2130969549, 2130969557, 2130969770};
   /**
    * Holds 16842766, the same id as TextInputLayout_android_enabled, which is also at position 0.
    */
   public static final int FloatingActionButton_android_enabled = 0;
   public static final int FloatingActionButton_backgroundTint = 1;
   public static final int FloatingActionButton_backgroundTintMode = 2;
   public static final int FloatingActionButton_borderWidth = 3;
   public static final int FloatingActionButton_elevation = 4;
   public static final int FloatingActionButton_ensureMinTouchTargetSize = 5;
   public static final int FloatingActionButton_fabCustomSize = 6;
   /**
    * fabCustomSize at 6 and fabSize at 7 hold the adjacent ids 2130968978 and 2130968979.
    */
   public static final int FloatingActionButton_fabSize = 7;
   public static final int FloatingActionButton_hideMotionSpec = 8;
   public static final int FloatingActionButton_hoveredFocusedTranslationZ = 9;
   public static final int FloatingActionButton_maxImageSize = 10;
   public static final int FloatingActionButton_pressedTranslationZ = 11;
   public static final int FloatingActionButton_rippleColor = 12;
   public static final int FloatingActionButton_showMotionSpec = 15;
   /**
    * Position 16 is the last of the 17 entries. Dropping position 13 or 14 would leave this
    * constant pointing past the end.
    */
   public static final int FloatingActionButton_useCompatPadding = 16;

   /**
    * This single-entry array holds the same id as ExtendedFloatingActionButton_Behavior_Layout[0].
    * Position 0 is the only valid position.
    */
   public static final int[] FloatingActionButton_Behavior_Layout = new int[]{2130968677};
   public static final int FloatingActionButton_Behavior_Layout_behavior_autoHide = 0;

   /**
    * The two ids are far apart, so only their ascending order fixes their positions. No constant
    * here can be worked out from the difference between ids.
    */
   public static final int[] FlowLayout = new int[]{2130969121, 2130969214};
   public static final int FlowLayout_itemSpacing = 0;
   public static final int FlowLayout_lineSpacing = 1;

   public static final int[] ForegroundLinearLayout = new int[]{16843017, 16843264, 2130969032};
   public static final int ForegroundLinearLayout_android_foreground = 0;
   public static final int ForegroundLinearLayout_android_foregroundGravity = 1;
   public static final int ForegroundLinearLayout_foregroundInsidePadding = 2;

   /**
    * The four ids run 2130968659 to 2130968662 without gaps, so each position equals its id minus
    * 2130968659. For example, backgroundInsetTop at 3 holds 2130968662.
    */
   public static final int[] MaterialAlertDialog = new int[]{2130968659, 2130968660, 2130968661, 2130968662};
   public static final int MaterialAlertDialog_backgroundInsetBottom = 0;
   public static final int MaterialAlertDialog_backgroundInsetEnd = 1;
   public static final int MaterialAlertDialog_backgroundInsetStart = 2;
   public static final int MaterialAlertDialog_backgroundInsetTop = 3;

   /**
    * This array has a single entry, so 0 is its only valid position.
    */
   public static final int[] MaterialAutoCompleteTextView = new int[]{16843296};
   public static final int MaterialAutoCompleteTextView_android_inputType = 0;

   /**
    * Positions 1 to 4 hold the same four inset ids as MaterialCalendarItem positions 0 to 3. They
    * are shifted up by one because android_background takes position 0 here.
    */
   public static final int[] MaterialButton = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968666, 2130968667, 2130968861, 2130968936, 2130969072, 2130969074, 2130969075, 2130969076, 2130969079, 2130969080, 2130969440, 2130969546, 2130969549, 2130969601, 2130969602};
   public static final int MaterialButton_android_background = 0;
   public static final int MaterialButton_android_insetLeft = 1;
   public static final int MaterialButton_android_insetRight = 2;
   public static final int MaterialButton_android_insetTop = 3;
   public static final int MaterialButton_android_insetBottom = 4;
   public static final int MaterialButton_android_checkable = 5;
   public static final int MaterialButton_backgroundTint = 6;
   public static final int MaterialButton_backgroundTintMode = 7;
   /**
    * Holds 2130968861, the one id that ShapeAppearance leaves out of its otherwise consecutive
    * run.
    */
   public static final int MaterialButton_cornerRadius = 8;
   public static final int MaterialButton_elevation = 9;
   public static final int MaterialButton_icon = 10;
   public static final int MaterialButton_iconGravity = 11;
   public static final int MaterialButton_iconPadding = 12;
   public static final int MaterialButton_iconSize = 13;
   public static final int MaterialButton_iconTint = 14;
   public static final int MaterialButton_iconTintMode = 15;
   public static final int MaterialButton_rippleColor = 16;
   /**
    * Positions 17 and 18 hold 2130969546 and 2130969549, the two MaterialShape ids, and have no
    * constants here. That is why the constants jump from 16 to 19.
    */
   public static final int MaterialButton_strokeColor = 19;
   public static final int MaterialButton_strokeWidth = 20;

   public static final int[] MaterialButtonToggleGroup = new int[]{2130968745, 2130969543, 2130969566};
   /**
    * Holds 2130968745, one below the 2130968746 that ChipGroup_checkedChip reaches at its position
    * 0.
    */
   public static final int MaterialButtonToggleGroup_checkedButton = 0;
   public static final int MaterialButtonToggleGroup_selectionRequired = 1;
   public static final int MaterialButtonToggleGroup_singleSelection = 2;

   /**
    * Position 0 (16843277) and position 5 (2130969341) have no constants, so the constants start
    * at 1 and skip from 4 to 6. The array still has 10 entries, and yearTodayStyle at 9 is its
    * last.
    */
   public static final int[] MaterialCalendar = new int[]{16843277, 2130968886, 2130968887, 2130968888, 2130968889, 2130969341, 2130969422, 2130969807, 2130969808, 2130969809};
   public static final int MaterialCalendar_dayInvalidStyle = 1;
   public static final int MaterialCalendar_daySelectedStyle = 2;
   public static final int MaterialCalendar_dayStyle = 3;
   public static final int MaterialCalendar_dayTodayStyle = 4;
   public static final int MaterialCalendar_rangeFillColor = 6;
   public static final int MaterialCalendar_yearSelectedStyle = 7;
   public static final int MaterialCalendar_yearStyle = 8;
   public static final int MaterialCalendar_yearTodayStyle = 9;

   /**
    * Positions 5 and 6 hold the same ids as NavigationView positions 11 and 12. itemTextColor at 9
    * holds the same id as NavigationView_itemTextColor at 19.
    */
   public static final int[] MaterialCalendarItem = new int[]{16843191, 16843192, 16843193, 16843194, 2130969105, 2130969114, 2130969115, 2130969122, 2130969123, 2130969127};
   public static final int MaterialCalendarItem_android_insetLeft = 0;
   public static final int MaterialCalendarItem_android_insetRight = 1;
   public static final int MaterialCalendarItem_android_insetTop = 2;
   public static final int MaterialCalendarItem_android_insetBottom = 3;
   public static final int MaterialCalendarItem_itemFillColor = 4;
   public static final int MaterialCalendarItem_itemShapeAppearance = 5;
   public static final int MaterialCalendarItem_itemShapeAppearanceOverlay = 6;
   public static final int MaterialCalendarItem_itemStrokeColor = 7;
   public static final int MaterialCalendarItem_itemStrokeWidth = 8;
   public static final int MaterialCalendarItem_itemTextColor = 9;

   public static final int[] MaterialCheckBox = new int[]{2130968721, 2130969771};
   public static final int MaterialCheckBox_buttonTint = 0;
   public static final int MaterialCheckBox_useMaterialThemeColors = 1;

   /**
    * This array has the same contents as MaterialCheckBox but is a separate object. == between the
    * two is false, and writing an element of one leaves the other unchanged.
    */
   public static final int[] MaterialRadioButton = new int[]{2130968721, 2130969771};
   public static final int MaterialRadioButton_buttonTint = 0;
   public static final int MaterialRadioButton_useMaterialThemeColors = 1;

   /**
    * Both ids of this pair appear side by side in FloatingActionButton, MaterialButton,
    * NavigationView, TextInputLayout, Chip and BottomSheetBehavior_Layout, each time at other
    * positions than 0 and 1.
    */
   public static final int[] MaterialShape = new int[]{2130969546, 2130969549};
   public static final int MaterialShape_shapeAppearance = 0;
   public static final int MaterialShape_shapeAppearanceOverlay = 1;

   /**
    * android_lineHeight at 1 and lineHeight at 2 hold different ids, 16844159 and 2130969212.
    * Which one a caller gets depends only on the constant it picks.
    */
   public static final int[] MaterialTextAppearance = new int[]{16843958, 16844159, 2130969212};
   public static final int MaterialTextAppearance_android_letterSpacing = 0;
   public static final int MaterialTextAppearance_android_lineHeight = 1;
   public static final int MaterialTextAppearance_lineHeight = 2;

   /**
    * This array differs from MaterialTextAppearance only at position 0, which holds 16842804 here
    * and 16843958 there. Its constants at positions 1 and 2 give the same ids in both arrays.
    */
   public static final int[] MaterialTextView = new int[]{16842804, 16844159, 2130969212};
   public static final int MaterialTextView_android_textAppearance = 0;
   public static final int MaterialTextView_android_lineHeight = 1;
   public static final int MaterialTextView_lineHeight = 2;

   public static final int[] MaterialToolbar = new int[]{2130969334, 2130969606, 2130969724};
   public static final int MaterialToolbar_navigationIconTint = 0;
   public static final int MaterialToolbar_subtitleCentered = 1;
   public static final int MaterialToolbar_titleCentered = 2;

   /**
    * The array has 23 entries, but the constants stop at 20. Positions 21 and 22 hold the
    * MaterialShape pair and can be reached only by their literal positions.
    */
   public static final int[] NavigationView = new int[]{16842964, 16842973, 16843039, 2130968936, 2130969054, 2130969104, 2130969106, 2130969108, 2130969109, 2130969110, 2130969111, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969124, 2130969127, 2130969287, 2130969546, 2130969549};
   public static final int NavigationView_android_background = 0;
   public static final int NavigationView_android_fitsSystemWindows = 1;
   public static final int NavigationView_android_maxWidth = 2;
   public static final int NavigationView_elevation = 3;
   public static final int NavigationView_headerLayout = 4;
   /**
    * itemBackground at 5 holds 2130969104, and itemHorizontalPadding at 6 holds 2130969106. The id
    * between them, 2130969105, is absent here and sits at MaterialCalendarItem position 4.
    */
   public static final int NavigationView_itemBackground = 5;
   public static final int NavigationView_itemHorizontalPadding = 6;
   public static final int NavigationView_itemIconPadding = 7;
   public static final int NavigationView_itemIconSize = 8;
   public static final int NavigationView_itemIconTint = 9;
   public static final int NavigationView_itemMaxLines = 10;
   public static final int NavigationView_itemShapeAppearance = 11;
   public static final int NavigationView_itemShapeAppearanceOverlay = 12;
   public static final int NavigationView_itemShapeFillColor = 13;
   public static final int NavigationView_itemShapeInsetBottom = 14;
   public static final int NavigationView_itemShapeInsetEnd = 15;
   public static final int NavigationView_itemShapeInsetStart = 16;
   public static final int NavigationView_itemShapeInsetTop = 17;
   public static final int NavigationView_itemTextAppearance = 18;
   public static final int NavigationView_itemTextColor = 19;
   public static final int NavigationView_menu = 20;

   public static final int[] RadialViewGroup = new int[]{2130969272};
   public static final int RadialViewGroup_materialCircleRadius = 0;

   /**
    * This array has a single id, so 0 is its only valid position, as in the other one-entry arrays
    * here.
    */
   public static final int[] ScrimInsetsFrameLayout = new int[]{2130969100};
   public static final int ScrimInsetsFrameLayout_insetForeground = 0;

   public static final int[] ScrollingViewBehavior_Layout = new int[]{2130968684};
   public static final int ScrollingViewBehavior_Layout_behavior_overlapTop = 0;

   /**
    * The ids run from 2130968856 to 2130968866, except for 2130968861, which MaterialButton holds
    * as cornerRadius. A position therefore equals its id minus 2130968856 for positions 0 to 4,
    * and its id minus 2130968857 for positions 5 to 9. For example, cornerSizeTopRight at 9 holds
    * 2130968866.
    */
   public static final int[] ShapeAppearance = new int[]{2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866};
   public static final int ShapeAppearance_cornerFamily = 0;
   public static final int ShapeAppearance_cornerFamilyBottomLeft = 1;
   public static final int ShapeAppearance_cornerFamilyBottomRight = 2;
   public static final int ShapeAppearance_cornerFamilyTopLeft = 3;
   public static final int ShapeAppearance_cornerFamilyTopRight = 4;
   public static final int ShapeAppearance_cornerSize = 5;
   public static final int ShapeAppearance_cornerSizeBottomLeft = 6;
   public static final int ShapeAppearance_cornerSizeBottomRight = 7;
   public static final int ShapeAppearance_cornerSizeTopLeft = 8;
   public static final int ShapeAppearance_cornerSizeTopRight = 9;

   /**
    * backgroundTint at 4 and backgroundTintMode at 5 hold the adjacent ids 2130968666 and
    * 2130968667. The same pair sits at FloatingActionButton 1 and 2 and at MaterialButton 6 and 7.
    */
   public static final int[] SnackbarLayout = new int[]{16843039, 2130968612, 2130968635, 2130968663, 2130968666, 2130968667, 2130968936, 2130969278};
   public static final int SnackbarLayout_android_maxWidth = 0;
   public static final int SnackbarLayout_actionTextColorAlpha = 1;
   public static final int SnackbarLayout_animationMode = 2;
   public static final int SnackbarLayout_backgroundOverlayColorAlpha = 3;
   public static final int SnackbarLayout_backgroundTint = 4;
   public static final int SnackbarLayout_backgroundTintMode = 5;
   public static final int SnackbarLayout_elevation = 6;
   public static final int SnackbarLayout_maxActionInlineWidth = 7;

   /**
    * Positions 0 to 22 hold 2130969625 to 2130969647 in steps of one, so each position equals its
    * id minus 2130969625 up to tabSelectedTextColor at 22. 2130969648 is absent, so
    * tabTextAppearance at 23 holds 2130969649, and the subtraction is off by one from there to
    * tabUnboundedRipple at 25.
    */
   public static final int[] TabLayout = new int[]{2130969625, 2130969626, 2130969627, 2130969628, 2130969629, 2130969630, 2130969631, 2130969632, 2130969633, 2130969634, 2130969635, 2130969636, 2130969637, 2130969638, 2130969639, 2130969640, 2130969641, 2130969642, 2130969643, 2130969644, 2130969645, 2130969646, 2130969647, 2130969649, 2130969650, 2130969651};
   public static final int TabLayout_tabBackground = 0;
   public static final int TabLayout_tabContentStart = 1;
   public static final int TabLayout_tabGravity = 2;
   public static final int TabLayout_tabIconTint = 3;
   public static final int TabLayout_tabIconTintMode = 4;
   public static final int TabLayout_tabIndicator = 5;
   public static final int TabLayout_tabIndicatorAnimationDuration = 6;
   public static final int TabLayout_tabIndicatorAnimationMode = 7;
   public static final int TabLayout_tabIndicatorColor = 8;
   public static final int TabLayout_tabIndicatorFullWidth = 9;
   public static final int TabLayout_tabIndicatorGravity = 10;
   public static final int TabLayout_tabIndicatorHeight = 11;
   public static final int TabLayout_tabInlineLabel = 12;
   public static final int TabLayout_tabMaxWidth = 13;
   public static final int TabLayout_tabMinWidth = 14;
   public static final int TabLayout_tabMode = 15;
   public static final int TabLayout_tabPadding = 16;
   public static final int TabLayout_tabPaddingBottom = 17;
   public static final int TabLayout_tabPaddingEnd = 18;
   public static final int TabLayout_tabPaddingStart = 19;
   public static final int TabLayout_tabPaddingTop = 20;
   public static final int TabLayout_tabRippleColor = 21;
   public static final int TabLayout_tabSelectedTextColor = 22;
   public static final int TabLayout_tabTextAppearance = 23;
   public static final int TabLayout_tabTextColor = 24;
   public static final int TabLayout_tabUnboundedRipple = 25;

   /**
    * The array has 16 entries. Positions 11 (16844165), 13 (2130969023) and 15 (2130969692) have
    * no constants, so textAllCaps at 14 is the last constant but not the last position.
    */
   public static final int[] TextAppearance = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969014, 2130969023, 2130969657, 2130969692};
   public static final int TextAppearance_android_textSize = 0;
   public static final int TextAppearance_android_typeface = 1;
   public static final int TextAppearance_android_textStyle = 2;
   public static final int TextAppearance_android_textColor = 3;
   public static final int TextAppearance_android_textColorHint = 4;
   public static final int TextAppearance_android_textColorLink = 5;
   public static final int TextAppearance_android_shadowColor = 6;
   public static final int TextAppearance_android_shadowDx = 7;
   public static final int TextAppearance_android_shadowDy = 8;
   public static final int TextAppearance_android_shadowRadius = 9;
   public static final int TextAppearance_android_fontFamily = 10;
   /**
    * fontFamily at 12 holds 2130969014 and android_fontFamily at 10 holds 16843692. Position 11
    * between them has no constant.
    */
   public static final int TextAppearance_fontFamily = 12;
   public static final int TextAppearance_textAllCaps = 14;

   public static final int[] TextInputEditText = new int[]{2130969690};
   public static final int TextInputEditText_textInputLayoutFocusedRectEnabled = 0;

   /**
    * The array has 65 entries, with constants at positions 0 to 54 and 57 to 64. Positions 55 and
    * 56 hold the MaterialShape pair and have no constants, and suffixTextColor at 64 is the last
    * position.
    */
   public static final int[] TextInputLayout = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968962, 2130969056, 2130969057, 2130969058, 2130969059, 2130969064, 2130969065, 2130969066, 2130969067, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969384, 2130969385, 2130969386, 2130969403, 2130969404, 2130969405, 2130969546, 2130969549, 2130969587, 2130969588, 2130969589, 2130969590, 2130969591, 2130969610, 2130969611, 2130969612};
   public static final int TextInputLayout_android_enabled = 0;
   public static final int TextInputLayout_android_textColorHint = 1;
   /**
    * Holds 16843039, the same id found at SnackbarLayout 0, BottomSheetBehavior_Layout 0, Chip 4
    * and NavigationView 2.
    */
   public static final int TextInputLayout_android_maxWidth = 2;
   public static final int TextInputLayout_android_minWidth = 3;
   public static final int TextInputLayout_android_hint = 4;
   public static final int TextInputLayout_boxBackgroundColor = 5;
   public static final int TextInputLayout_boxBackgroundMode = 6;
   public static final int TextInputLayout_boxCollapsedPaddingTop = 7;
   public static final int TextInputLayout_boxCornerRadiusBottomEnd = 8;
   public static final int TextInputLayout_boxCornerRadiusBottomStart = 9;
   public static final int TextInputLayout_boxCornerRadiusTopEnd = 10;
   public static final int TextInputLayout_boxCornerRadiusTopStart = 11;
   public static final int TextInputLayout_boxStrokeColor = 12;
   public static final int TextInputLayout_boxStrokeErrorColor = 13;
   public static final int TextInputLayout_boxStrokeWidth = 14;
   public static final int TextInputLayout_boxStrokeWidthFocused = 15;
   public static final int TextInputLayout_counterEnabled = 16;
   public static final int TextInputLayout_counterMaxLength = 17;
   public static final int TextInputLayout_counterOverflowTextAppearance = 18;
   public static final int TextInputLayout_counterOverflowTextColor = 19;
   public static final int TextInputLayout_counterTextAppearance = 20;
   public static final int TextInputLayout_counterTextColor = 21;
   public static final int TextInputLayout_endIconCheckable = 22;
   public static final int TextInputLayout_endIconContentDescription = 23;
   public static final int TextInputLayout_endIconDrawable = 24;
   public static final int TextInputLayout_endIconMode = 25;
   public static final int TextInputLayout_endIconTint = 26;
   public static final int TextInputLayout_endIconTintMode = 27;
   public static final int TextInputLayout_errorContentDescription = 28;
   public static final int TextInputLayout_errorEnabled = 29;
   public static final int TextInputLayout_errorIconDrawable = 30;
   public static final int TextInputLayout_errorIconTint = 31;
   public static final int TextInputLayout_errorIconTintMode = 32;
   public static final int TextInputLayout_errorTextAppearance = 33;
   public static final int TextInputLayout_errorTextColor = 34;
   public static final int TextInputLayout_expandedHintEnabled = 35;
   public static final int TextInputLayout_helperText = 36;
   public static final int TextInputLayout_helperTextEnabled = 37;
   public static final int TextInputLayout_helperTextTextAppearance = 38;
   public static final int TextInputLayout_helperTextTextColor = 39;
   public static final int TextInputLayout_hintAnimationEnabled = 40;
   public static final int TextInputLayout_hintEnabled = 41;
   public static final int TextInputLayout_hintTextAppearance = 42;
   public static final int TextInputLayout_hintTextColor = 43;
   public static final int TextInputLayout_passwordToggleContentDescription = 44;
   public static final int TextInputLayout_passwordToggleDrawable = 45;
   public static final int TextInputLayout_passwordToggleEnabled = 46;
   public static final int TextInputLayout_passwordToggleTint = 47;
   public static final int TextInputLayout_passwordToggleTintMode = 48;
   public static final int TextInputLayout_placeholderText = 49;
   public static final int TextInputLayout_placeholderTextAppearance = 50;
   public static final int TextInputLayout_placeholderTextColor = 51;
   public static final int TextInputLayout_prefixText = 52;
   public static final int TextInputLayout_prefixTextAppearance = 53;
   public static final int TextInputLayout_prefixTextColor = 54;
   /**
    * Positions 57 to 61 hold the consecutive ids 2130969587 to 2130969591, so startIconTintMode at
    * 61 holds 2130969591.
    */
   public static final int TextInputLayout_startIconCheckable = 57;
   public static final int TextInputLayout_startIconContentDescription = 58;
   public static final int TextInputLayout_startIconDrawable = 59;
   public static final int TextInputLayout_startIconTint = 60;
   public static final int TextInputLayout_startIconTintMode = 61;
   public static final int TextInputLayout_suffixText = 62;
   public static final int TextInputLayout_suffixTextAppearance = 63;
   public static final int TextInputLayout_suffixTextColor = 64;

   /**
    * Holds 16842804, the same id that MaterialTextView and Chip keep at their position 0.
    */
   public static final int[] ThemeEnforcement = new int[]{16842804, 2130968948, 2130968949};
   public static final int ThemeEnforcement_android_textAppearance = 0;
   public static final int ThemeEnforcement_enforceMaterialTheme = 1;
   public static final int ThemeEnforcement_enforceTextAppearance = 2;

   /**
    * Every member is static, so an instance carries no data. Constructing one does not run the
    * static block again, because that block runs once, when the class is initialized.
    */
   public ResourceIds() {
   }

   static {
      // Neither of these two assignments reads the other array, so swapping the two lines would
      // not change either array's contents.
      BottomSheetBehavior_Layout = new int[]{16843039, 16843840, 2130968666, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968685, 2130968686, 2130968687, 2130969037, 2130969357, 2130969359, 2130969360, 2130969363, 2130969546, 2130969549};
      // From position 32 onward the ids rise in uneven steps, from 2130968950 to 2130969698, so
      // those positions cannot be found by subtracting a base. Only counting entries gives them.
      // For example, 2130969557 is the fortieth entry, position 39.
      Chip = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968747, 2130968748, 2130968751, 2130968752, 2130968754, 2130968755, 2130968756, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968769, 2130968770, 2130968771, 2130968773, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968950, 2130969061, 2130969073, 2130969078, 2130969440, 2130969546, 2130969549, 2130969557, 2130969688, 2130969698};
   }
}
