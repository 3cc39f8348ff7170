/*
 * Fills a menu list in which each row shows a dish's name, price and description. A row's add
 * button either hands the item straight to the fragment (has_extras 0) or opens a paged dialog of
 * extra groups (has_extras 1). In that dialog each group in allExtrasAttached is one page, and
 * bindExtraItems loads a page's options into a RecyclerView driven by ExtraItemAdapter. Taps on
 * those options update the shared selectedItems, itemSelectedInTab, lastSelectedInTab, popupList
 * and pagePos fields. The NEXT button and the numbered page buttons move on only when checkMin
 * passes for the current page, and the basket hand-off to getandSetwithExtras happens once
 * popupList holds one entry per group. subCategoryDialog is a separate single-choice dialog over
 * five fixed checkboxes with its own quantity counter.
 */
package com.velnovia.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovia.app.R;
import com.velnovia.app.model.ExtraItems;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.model.PopupItems;
import com.velnovia.app.model.SubExtraItems;
import com.velnovia.app.order.Frag_1OrderOnline;
import com.velnovia.app.utils.Constants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 * Adapter over the caller's completeItems list. The dialog state fields below belong to the
 * adapter, not to a row, so all rows share one set of selection state and each add click clears it
 * first.
 */
public  class CustomDishAdapter extends ArrayAdapter<MenuItem> {
	
	/**
	 * Static, so shared by every adapter instance. It holds PopupItems keyed by pagePosition, at
	 * most one per page, and its size is compared with the group count to decide when the dialog
	 * can finish. The constructor replaces it with a new empty list.
	 */
	public static ArrayList<PopupItems> popupList;
	private final Activity context;
	/**
	 * Same list handed to super, so getItem(position) and completeItems.get(position) read the
	 * same entries.
	 */
	private final ArrayList<MenuItem> completeItems;
	/**
	 * Static. addCart in subCategoryDialog points it at that dialog's fetchedExtras before looking
	 * up the chosen sub-extra.
	 */
	private static ArrayList<SubExtraItems> subExtraList1=new ArrayList<SubExtraItems>();
	/**
	 * 0 while no checkbox in subCategoryDialog is checked and 1 once one is; this flag is what
	 * keeps that dialog to a single choice.
	 */
	private int checkBoxCheck;
	/**
	 * Price of the checked box, parsed from subExtraPrice, and reset to 0.0 when a box is
	 * unchecked.
	 */
	private Double subPrice;
	private final Frag_1OrderOnline mFragment; 
	/**
	 * Index 0..4 of the checked box, used as an index into fetchedExtras. It falls back to 0 on an
	 * uncheck, and addCart uses it even when no box is checked.
	 */
	private int subExtraId=0;
	/**
	 * Static quantity for subCategoryDialog. It is reset to 1 each time that dialog opens, and the
	 * minus button never takes it below 0.
	 */
	private static int quantityValue=0;	
	Boolean isFirstTime = false;
	/**
	 * Flattened list of group headers, each followed by its options, appended on each add click in
	 * step with itemTypesAll; only the close button empties the two.
	 */
	private ArrayList<ExtraItems> showThisList =new ArrayList<ExtraItems>();
	private ArrayList<ExtraItems> OptionshowThisList =new ArrayList<ExtraItems>();
	private ArrayList<ExtraItems> AddOptionshowThisList =new ArrayList<ExtraItems>();
	/**
	 * One type per showThisList entry: TYPE_onlyHeader for a group and TYPE_itemCheckbox for each
	 * of its options. Example: groups with 3 and 2 options give 0,1,1,1,0,1,1.
	 */
	private ArrayList<Integer> itemTypesAll=new ArrayList<Integer>();
	public ArrayList<String> extraName =new ArrayList<String>();
	public ArrayList<String> extraPrice=new ArrayList<String>();
	public ArrayList<String> subExtraName=new ArrayList<String>();
	public ArrayList<String> subExtraPrice=new ArrayList<String>();
	/**
	 * Extras chosen in the current dialog, across all pages, in tap order. Its last element is
	 * what the NEXT button passes to checkMin.
	 */
	public ArrayList<ExtraItems> selectedItems;
	/**
	 * Set to the item being bound by ExtraItemAdapter.onBindViewHolder, and to null at each add
	 * click.
	 */
	ExtraItems mainExtraItem;
	/**
	 * Quantity in the extras dialog. It is read back from the quantity text on each plus or minus
	 * tap and passed to the fragment when the item is added.
	 */
	int count;
	//PageCount in extra items
	int size=1;
	/**
	 * Page currently shown. bindExtraItems sets it to groupIndex + 1, close and finish reset it to
	 * 1, and it is the key into itemSelectedInTab, lastSelectedInTab and popupList.
	 */
	int pagePos=1;
	int pageNumber=1;
	/**
	 * The extras dialog; a new one is built on each add click and overwrites this field.
	 */
	Dialog dialog;
	MenuItem thisItem;
	private String ct="CHECK_TAG_DishAdapter";
	ArrayList<String> theseItems=new ArrayList<String>();

	//popup buttons to change content according to their clicks
	TextView[] btnPage;

	/**
	 * Milliseconds the plain add button stays disabled after a tap.
	 */
	private int delay =1500; //1.5 seconds
	/**
	 * Label of the NEXT / ADD TO BASKET button after the last page change. The finish check runs
	 * its hand-off only when this label is not NEXT.
	 */
	String checkNextButtonStatus="";
	/**
	 * True when selectedItems held anything after the latest option tap. NEXT and the page buttons
	 * refuse to move without it and set it back to false on each move, so every page needs a fresh
	 * tap.
	 */
	boolean isSelected=false;
	/**
	 * Set when the item has exactly one extra group. No page buttons exist then, so the option tap
	 * skips recolouring btnPage.
	 */
	boolean isSingleMultiple=false;

	/**
	 * Maps a page number to how many options are selected on that page. A missing key means none
	 * yet, and checkMax and checkMin treat a missing key as passing.
	 */
	private HashMap<Integer, Integer> itemSelectedInTab =new HashMap<>();
	/**
	 * Maps a page number to the option most recently selected on that page; the page buttons pass
	 * it to checkMin for its min option.
	 */
	private HashMap<Integer,ExtraItems> lastSelectedInTab=new HashMap<>();
	/**
	 * Maps a 1-based page number to the group's title_name; the page buttons use it to set the tab
	 * title.
	 */
	private HashMap<Integer, String> itemTitleTab =new HashMap<>();

	ArrayList<MenuItem> getandSetItems=new ArrayList<>();
	TextView text_Tab_Title = null;

	/**
	 * Creates fresh selection lists and replaces the static popupList, and that replacement is
	 * seen by every instance.
	 */
	public CustomDishAdapter(Activity context, Frag_1OrderOnline mFragment, ArrayList<MenuItem> completeItems) {
		super(context,R.layout.dishes_list_item, completeItems);
		this.context = context;
		this.completeItems = completeItems;
		this.mFragment = mFragment;
		OptionshowThisList=new ArrayList<>();
		AddOptionshowThisList=new ArrayList<ExtraItems>();
		selectedItems=new ArrayList<ExtraItems>();
		popupList = new ArrayList<PopupItems>();
	}

	/**
	 * Inflates a new row on each call without reusing the recycled view. has_extras 0 uses
	 * dishes_list_item with a direct add, and 1 uses dishes_list_item1, whose add button opens the
	 * extras dialog; any other value returns a null row.
	 */
	@Override
	public View getView( final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView=null;
		final MenuItem thisItem=completeItems.get(position);
		Log.d(ct, "Is extra attached: "+ thisItem.has_extras);

		if (thisItem.has_extras==0) {

			Log.d("OODisAdp", "Value is 0");
			rowView = inflater.inflate(R.layout.dishes_list_item, null, true);

			TextView nameTxt = (TextView) rowView.findViewById(R.id.itemName);
			TextView priceTxt = (TextView) rowView.findViewById(R.id.itemPrice);
			TextView descTxt = (TextView) rowView.findViewById(R.id.decpDisp);
			final Button addbtn = (Button) rowView.findViewById(R.id.addBtn);

			// Keeps the first character and lowercases the rest before capitalizeStrings, so
			// "CHICKEN WRAP" goes into that call as "Chicken wrap". menu_name must be non-empty,
			// or substring and charAt throw.
			String changedText = thisItem.menu_name.substring(1, thisItem.menu_name.length()).toLowerCase();
			nameTxt.setText(Constants.capitalizeStrings(thisItem.menu_name.charAt(0) + changedText));
			priceTxt.setText("£" + thisItem.menu_price);
			descTxt.setText(thisItem.menu_descp);

			addbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Log.d(ct, "Position is: " + position);
					String item_name = getItem(position).menu_name;
					Log.i(ct, "Item is: " + item_name);
					int category_id = getItem(position).menu_categoryId;
					Log.i(ct, "Item category ID : " + category_id);
					long mId = getItemId(position);
					Log.i(ct, "Item ID get: " + mId);
					Log.i(ct, "Adding: " + item_name);
					// Marks the item as carrying no extras before handing it to the fragment.
					thisItem.extrabind = 0;
					mFragment.addSingleItem(thisItem);

					//To avoid multiple clicks-----------------------------
					addbtn.setEnabled(false);
					// The button is disabled and shown with its pressed background for delay ms,
					// then restored, so rapid taps don't add the item several times.
					addbtn.setBackgroundResource(R.drawable.addbuttonh);
					addbtn.postDelayed(new Runnable() {
						@Override
						public void run() {
							addbtn.setEnabled(true);
							addbtn.setBackgroundResource(R.drawable.addbutton);
						}
					}, delay);
				}
			});

		} else if (thisItem.has_extras==1) {

			Log.d("OODisAdp", "Value is 1");
			rowView = inflater.inflate(R.layout.dishes_list_item1, null, true);

			final ArrayList<SubExtraItems> thisAllExtraItem=thisItem.allExtraItems;

			RelativeLayout extraItemDiv=(RelativeLayout)rowView.findViewById(R.id.extraItemDiv);
			final Button addbtn = (Button) rowView.findViewById(R.id.addBtn1);
			Button addExtras=(Button)rowView.findViewById(R.id.addExtraWilItem);
			final TextView nameTxt = (TextView) rowView.findViewById(R.id.itNameDisp);
			TextView priceTxt = (TextView) rowView.findViewById(R.id.itPriceDisp);
			TextView descTxt = (TextView) rowView.findViewById(R.id.descpDispText);
			final Spinner allExtraItem=(Spinner)rowView.findViewById(R.id.allExtraItemsHere);

			TextView textExPrice=(TextView)rowView.findViewById(R.id.exPrice);

			// The spinner area is hidden; extras are chosen in the dialog instead.
			extraItemDiv.setVisibility(View.GONE);

			String changedText = thisItem.menu_name.substring(1, thisItem.menu_name.length()).toLowerCase();
			nameTxt.setText(Constants.capitalizeStrings(thisItem.menu_name.charAt(0) + changedText));
			priceTxt.setText("£" + thisItem.menu_price);
			descTxt.setText(thisItem.menu_descp);

			addbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					//To avoid multiple clicks-----------------------------
					addbtn.setEnabled(false);
					// Disabled here, the button is re-enabled only when a dialog is about to be
					// shown, so an item with no groups leaves it disabled.
					addbtn.setBackgroundResource(R.drawable.addbuttonh);


					//Clear all the Data stored
					//---------------------------------------------
					selectedItems.clear();
					// Resets the per-dialog state left by any previous dialog before the new one
					// is built.
					itemSelectedInTab.clear();
					lastSelectedInTab.clear();
					itemTitleTab.clear();
					OptionshowThisList.clear();
					mainExtraItem = null;
					//---------------------------------------------


					Log.i(ct, "This item has Extras!------");

					Log.d(ct, "Extra Item Size: " + thisItem.allExtrasAttached.size());
					if (thisItem.allExtrasAttached.size() > 0) {

						if (thisItem.allExtrasAttached.size() > 0) {

							// Flattens the groups: each group is appended with a header type, then
							// each of its options with a checkbox type.
							for (int i = 0; i < thisItem.allExtrasAttached.size(); i++) {
								Log.i(ct, "ExItem ID: "+ thisItem.allExtrasAttached.get(i).exitem_id);
								Log.d(ct, "ExItem Name: "+ thisItem.allExtrasAttached.get(i).exitem_name);
								Log.d(ct, "Is Header: "+thisItem.allExtrasAttached.get(i).isHeader);
								showThisList.add(thisItem.allExtrasAttached.get(i));

								//For option headers
								itemTypesAll.add(ExtraItemAdapter.TYPE_onlyHeader);

								Log.i(ct, "ExItem SubItems count: " + thisItem.allExtrasAttached.get(i).subExtrasAttached.size());

								for (int j = 0; j < thisItem.allExtrasAttached.get(i).subExtrasAttached.size(); j++) {

									Log.e(ct, "SubEx ID: " + thisItem.allExtrasAttached.get(i).subExtrasAttached.get(j).exitem_id);
									Log.d(ct, "SubEx Name: " + thisItem.allExtrasAttached.get(i).subExtrasAttached.get(j).exitem_name);
									Log.d(ct, "SubEx IsHeader:"+thisItem.allExtrasAttached.get(i).subExtrasAttached.get(j).isHeader);

									showThisList.add(thisItem.allExtrasAttached.get(i).subExtrasAttached.get(j));
									itemTypesAll.add(ExtraItemAdapter.TYPE_itemCheckbox);
								}
							}
						}


						// Always non-empty here, because each group adds its own header.
						if (!showThisList.isEmpty()) {

							Log.i(ct, "Added Items Size: " + showThisList.size());
							for(int i=0;i<showThisList.size();i++){

								Log.i(ct,"Items to show in List are: "+showThisList.get(i).exitem_id);

							}

							addbtn.setEnabled(true);
							addbtn.setBackgroundResource(R.drawable.addbutton);

							dialog = new Dialog(context);

							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.popup_extraitems);
							// Not cancelable, so back and outside taps do nothing; closing or
							// finishing are the only ways out.
							dialog.setCancelable(false);

							TextView p_title = (TextView) dialog.findViewById(R.id.notificItemTitle);
							TextView p_price = (TextView) dialog.findViewById(R.id.notificItemPrice);
							Button closeExtra = (Button) dialog.findViewById(R.id.closeNotificBtn);
							final TextView addClosExtra = (TextView) dialog.findViewById(R.id.btn_addCartExtra);
							text_Tab_Title = (TextView) dialog.findViewById(R.id.text_choose_name);

							final TextView exQuantity = (TextView) dialog.findViewById(R.id.qty_quantityText);
							Button btnExtraAdd = (Button) dialog.findViewById(R.id.btn_extraAdd);
							Button btnExtraDel = (Button) dialog.findViewById(R.id.btn_extraDel);
							LinearLayout linearLayoutScroll = (LinearLayout) dialog.findViewById(R.id.linear_scroll);

							// With two or more groups, numbered page buttons are built and the
							// label starts at NEXT. With one group there are no page buttons and
							// the label keeps whatever the layout sets.
							if (!(thisItem.allExtrasAttached.size() == 1)) {

								numberOfButtons(mainExtraItem, addClosExtra, dialog, linearLayoutScroll, thisItem.allExtrasAttached, thisItem.allExtrasAttached.size());

							}else {
								isSingleMultiple=true;
							}
							// Quantity starts at 1 for each dialog.
							count =1;
							exQuantity.setText(String.valueOf(count));

							p_title.setText(thisItem.menu_name);
							exQuantity.setText(String.valueOf(count));

							// Close discards the whole dialog state, including the shared
							// popupList and the flattened lists, and puts pagePos back to page 1.
							closeExtra.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dialog.dismiss();
									selectedItems.clear();
									OptionshowThisList.clear();
									itemSelectedInTab.clear();
									lastSelectedInTab.clear();
									itemTitleTab.clear();
									popupList.clear();
									pagePos=1;
									isSelected=false;

									//Clear all the Data stored
									//---------------------------------------------
									if(!showThisList.isEmpty()){
										showThisList.clear();
										OptionshowThisList.clear();
										AddOptionshowThisList.clear();
										itemTypesAll.clear();
									}
								}
							});

							btnExtraAdd.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The text is the source of truth: plus reads it, adds one and
									// writes it back, so 3 becomes 4. A value below 1 is shown as
									// 1, but count keeps the value that was read.
									CustomDishAdapter.this.count = Integer.valueOf(exQuantity.getText().toString());
									if (count >= 1) {
										CustomDishAdapter.this.count = CustomDishAdapter.this.count + 1;
										exQuantity.setText(String.valueOf(CustomDishAdapter.this.count));
									} else {
										if (CustomDishAdapter.this.count == 0) {
											exQuantity.setText("1");
										} else {
											exQuantity.setText("1");
										}
									}
								}
							});

							btnExtraDel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Minus stops at 1: 2 becomes 1, while 1 (or anything lower)
									// is written back as 1.
									CustomDishAdapter.this.count = Integer.valueOf(exQuantity.getText().toString());
									if (count >= 2) {
										CustomDishAdapter.this.count = CustomDishAdapter.this.count - 1;
										exQuantity.setText(String.valueOf(CustomDishAdapter.this.count));
									} else {
										if (CustomDishAdapter.this.count == 0) {
											exQuantity.setText("1");
										} else {
											exQuantity.setText("1");
										}
									}
								}
							});

							// Loads page 1 (group 0) into the list the first adapter displays and
							// clears those options' selected flags, so picks from an earlier
							// dialog don't show as checked.
							OptionshowThisList.clear();

							if (thisItem.allExtrasAttached.size() > 0) {
								for (int j = 0; j < thisItem.allExtrasAttached.get(0).subExtrasAttached.size(); j++) {
									OptionshowThisList.add(thisItem.allExtrasAttached.get(0).subExtrasAttached.get(j));
								}
							}

							for (int a = 0; a < OptionshowThisList.size(); a++) {
								OptionshowThisList.get(a).setSelected(false);
							}

							// Titles are keyed from 1 to match pagePos and pageNumber.
							for (int a = 0; a < thisItem.allExtrasAttached.size(); a++) {
								itemTitleTab.put(a + 1, thisItem.allExtrasAttached.get(a).title_name);
							}

							if (OptionshowThisList.size() > 0) {
								text_Tab_Title.setText(OptionshowThisList.get(0).title_name);
							}

							// pageNumber and pagePos both count pages from 1. The NEXT handler
							// increments both together, and bindExtraItems sets pagePos again.
							pageNumber = 1;

							final RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.allExtrasRV);
							// The first page's adapter gets menu_maxOrderLimit as its limit; later
							// pages built by bindExtraItems get 0.
							final ExtraItemAdapter adapter = new ExtraItemAdapter(context, OptionshowThisList, itemTypesAll, thisItem.menu_maxOrderLimit);
							RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
							rv.setLayoutManager(mLayoutManager);
							rv.setItemAnimator(new DefaultItemAnimator());
							rv.setAdapter(adapter);

							// Moves only when something is selected and checkMin passes for
							// pagePos, using the min option of the last selected extra. Before the
							// last page it advances one page and relabels; on the last page it
							// reloads that page. The item is finished when the label is no longer
							// NEXT and popupList has one entry per group. Example with 3 groups:
							// on page 2 a tap moves to page 3 with ADD TO BASKET, but popupList
							// has only 2 entries; after a pick on page 3 the next tap sees 3
							// entries and hands off.
							addClosExtra.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									if (isSelected) {

										if (selectedItems.size() > 0) {

											if (checkMin(pagePos, selectedItems.get(selectedItems.size() - 1))) {

												if (pageNumber != thisItem.allExtrasAttached.size()) {
													pageNumber = pageNumber + 1;
													pagePos = pagePos + 1;

													// Forces a fresh selection on the new page before
													// the next move.
													isSelected=false;

													if (pageNumber != thisItem.allExtrasAttached.size()) {
														addClosExtra.setText("NEXT");
														text_Tab_Title.setText(thisItem.allExtrasAttached.get(pageNumber - 1).title_name);
														// Clears the selected flags of the new page's
														// options so they render unchecked; selectedItems
														// keeps the picks from earlier pages.
														for (int j = 0; j < thisItem.allExtrasAttached.get(pageNumber - 1).subExtrasAttached.size(); j++) {
															thisItem.allExtrasAttached.get(pageNumber - 1).subExtrasAttached.get(j).setSelected(false);
														}
													} else {
														addClosExtra.setText("ADD TO BASKET");

														for (int j = 0; j < thisItem.allExtrasAttached.get(pageNumber - 1).subExtrasAttached.size(); j++) {
															thisItem.allExtrasAttached.get(pageNumber - 1).subExtrasAttached.get(j).setSelected(false);
														}
														text_Tab_Title.setText(thisItem.allExtrasAttached.get(pageNumber - 1).title_name);

													}

													// The label just set is stored before binding, so
													// the finish check below can read it.
													checkNextButtonStatus = addClosExtra.getText().toString();
													bindExtraItems(dialog, thisItem.allExtrasAttached, pageNumber - 1);

												} else {

													// Already on the last page: its options are unmarked
													// and the page is rebound, then the finish check
													// below runs.
													for (int j = 0; j < thisItem.allExtrasAttached.get(pageNumber - 1).subExtrasAttached.size(); j++) {

														thisItem.allExtrasAttached.get(pageNumber - 1).subExtrasAttached.get(j).setSelected(false);

													}

													addClosExtra.setText("ADD TO BASKET");
													text_Tab_Title.setText(thisItem.allExtrasAttached.get(pageNumber - 1).title_name);
													checkNextButtonStatus = addClosExtra.getText().toString();
													bindExtraItems(dialog, thisItem.allExtrasAttached, pageNumber - 1);
												}

												if (adapter != null && !checkNextButtonStatus.equalsIgnoreCase("next") && popupList.size() == thisItem.allExtrasAttached.size()) {

													// Finishing: resets paging, stores a copy of
													// selectedItems on the item, sets its count and
													// extras flags, then passes the item, the live
													// selectedItems list and count to the fragment.
													popupList.clear();
													pagePos = 1;
													dialog.dismiss();
													exQuantity.setText("1");
													thisItem.selectedExtrasAttached = new ArrayList<ExtraItems>(selectedItems);
													thisItem.setCount(count);														

													Log.d(ct, "Value of Quantity fetched is: " + count);
													Log.d(ct, "Value of Quantity fetched is: " + Integer.valueOf(exQuantity.getText().toString()));
													Log.i(ct,"Value from getText: "+exQuantity.getText().toString());
													Log.d(ct, "Value of count is: " + count);

													thisItem.setExtrabind(1); //Has extra item
													thisItem.setHasSubExtras(true);

													mFragment.getandSetwithExtras(thisItem, selectedItems,count);

												}

											} else {
												Toast.makeText(context, "please select more extra item!", Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(context, "please select more extra item!", Toast.LENGTH_SHORT).show();
										}
									}else {
										Toast.makeText(context, "Please select any Extra Item!", Toast.LENGTH_SHORT).show();
									}

								}
							});
							dialog.show();

						}
					} else {
						Log.e(ct, "No Extras and SubExtras Attached!");
					}
				}
			});

			String changedText1 = thisItem.menu_name.substring(1, thisItem.menu_name.length()).toLowerCase();
			nameTxt.setText(Constants.capitalizeStrings(thisItem.menu_name.charAt(0) + changedText1));
			descTxt.setText(thisItem.menu_descp);
		}
		return rowView;

	}

	/**
	 * Builds one numbered TextView per group inside mLinearLayoutScroll, each 115 px wide, with
	 * ids 0..pageCount-1. checkSelectedList is local to this call and captured by every button's
	 * listener; it starts with a marker for page 1 and records the pages visited by button.
	 */
	public void numberOfButtons(final ExtraItems mainExtraItem,final TextView addClosExtra ,final Dialog dialog, LinearLayout mLinearLayoutScroll, final ArrayList<ExtraItems> allExtrasAttached, final int pageCount) {

		size=1;
		mLinearLayoutScroll.removeAllViews();

		final ArrayList<ExtraItems> checkSelectedList=new ArrayList<>();
		checkSelectedList.clear();

		// init buttons...
		btnPage = new TextView[pageCount];
		// A multi-group dialog always starts with NEXT, and that label is recorded in
		// checkNextButtonStatus.
		addClosExtra.setText("NEXT");
		checkNextButtonStatus = addClosExtra.getText().toString();

		for (int j = 0; j < pageCount; j++) {
			btnPage[j] = new TextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(115, LinearLayout.LayoutParams.MATCH_PARENT);
			mLinearLayoutScroll.addView(btnPage[j], lp);
			btnPage[j].setTextColor(context.getResources().getColor(android.R.color.black));
			btnPage[j].setTextSize(13);
			btnPage[j].setPadding(8, 8, 8, 8);
			btnPage[j].setGravity(Gravity.CENTER);
			btnPage[j].setId(j);

			btnPage[j].setText("" + (j + 1));

			// Page 1 is marked visited up front, since the dialog opens on it.
			if (j + 1 == 1) {
				ExtraItems extraItems=new ExtraItems();
				extraItems.setPageCount(String.valueOf(j+1));
				extraItems.setSelected(true);
				checkSelectedList.add(extraItems);
			}

			btnPage[j].setTextColor(context.getResources().getColor(android.R.color.black));
			btnPage[j].setBackground(context.getResources().getDrawable(R.drawable.dynamic_text_grey));

			final int finalJ = j;
			// A jump is allowed only when something is selected overall, checkMin passes for the
			// current pagePos with that page's last selected extra, and isSelected is set. A
			// missing last selection throws inside checkMin's try and counts as passing. Jumping
			// to the last page sets ADD TO BASKET but never finishes; only the action button does.
			btnPage[j].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedItems.size() > 0) {
						if (checkMin(pagePos, lastSelectedInTab.get(pagePos))) {

							if(isSelected) {
								// pageNumber follows the jump; pagePos is updated inside
								// bindExtraItems.
								pageNumber = finalJ + 1;

								isSelected=false;

								if (pageCount != finalJ + 1) {

									addClosExtra.setText("NEXT");
									text_Tab_Title.setText(itemTitleTab.get(pageNumber));

									boolean check = false;

									// Looks for a marker whose page string contains the target
									// number. For a later page that marker is removed, and for
									// page 1 the whole list is cleared; the page is bound in
									// either case.
									for (int i = 0; i < checkSelectedList.size(); i++) {

										if (checkSelectedList.get(i).getPageCount().contains(String.valueOf(finalJ + 1))) {

											if (!(finalJ + 1 == 1)) {
												checkSelectedList.remove(i);
												bindExtraItems(dialog, allExtrasAttached, finalJ);
												check = true;
											}else {
												bindExtraItems(dialog, allExtrasAttached, finalJ);
												checkSelectedList.clear();
											}

										}

									}

									// No marker found: a later page gets one added and size grows
									// by one, while page 1 is just bound.
									if (check == false) {

										if (!(finalJ + 1 == 1)) {

											size++;

											ExtraItems extraItems = new ExtraItems();
											extraItems.setPageCount(String.valueOf(finalJ + 1));
											extraItems.setSelected(true);
											checkSelectedList.add(extraItems);

											bindExtraItems(dialog, allExtrasAttached, finalJ);

										} else {
											bindExtraItems(dialog, allExtrasAttached, finalJ);
										}
									}
								}
								else {
									addClosExtra.setText("ADD TO BASKET");
									text_Tab_Title.setText(itemTitleTab.get(pageNumber));
									bindExtraItems(dialog, allExtrasAttached, finalJ);
								}
							}else {
								Toast.makeText(context, "Please select any Extra Item!", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "please select more extra item!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "please select more extra item!", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}


	}

	/**
	 * Binds allExtrasAttached with limit 0 into the RecyclerView once when 0 <= index < length;
	 * any other index leaves the view untouched.
	 */
	private void CheckBtnBackGround(Dialog dialog , int index, int length, ArrayList<ExtraItems> allExtrasAttached) {

		for (int i = 0; i < length; i++) {
			if (i == index) {

				final RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.allExtrasRV);
				final ExtraItemAdapter adapter = new ExtraItemAdapter(context, allExtrasAttached, itemTypesAll, 0);
				RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
				rv.setLayoutManager(mLayoutManager);
				rv.setItemAnimator(new DefaultItemAnimator());
				rv.setAdapter(adapter);
			}
		}
	}

	//To remove duplicate elements from ArrayList
	//---------------------------------------------
	public ArrayList<ExtraItems> removeDuplicates(ArrayList<ExtraItems> selectedItems){

		// TreeSet.add drops an item when the comparator returns 0, that is, when its exitem_id
		// equals, ignoring case, that of an item it is compared against. Every other pair compares
		// as 1, so each new item sorts after those it meets and the list keeps insertion order.
		Set<ExtraItems> set = new TreeSet<ExtraItems>(new Comparator<ExtraItems>() {

			@Override
			public int compare(ExtraItems o1,ExtraItems o2) {
				return o1.exitem_id.equalsIgnoreCase(o2.exitem_id)?0:1;
			}

		});

		set.addAll(selectedItems);

		return new ArrayList<ExtraItems>(set);
	}


	/**
	 * Linear scan that returns the subExitem_id of the last entry whose name equals nametoSearch,
	 * or null when none matches; TextUtils.equals treats two nulls as equal.
	 */
	public String searchID(String nametoSearch, ArrayList<SubExtraItems> thisList) {

		String exid = null;
		int l = thisList.size();

		for (int i = 0; i < l; i++) {
			if (TextUtils.equals(nametoSearch, thisList.get(i).subExitem_name)) {
				exid = thisList.get(i).subExitem_id;
				Log.d(ct, "ID of that EXItem is: " + exid);
			}
		}
		return exid;
	}

	/**
	 * Returns the price of the last entry whose subExitem_id equals idtoSearch, or null when none
	 * matches.
	 */
	public String searchPrice(String idtoSearch, ArrayList<SubExtraItems> thisList) {

		String price = null;
		int l = thisList.size();

		for (int i = 0; i < l; i++) {
			if (TextUtils.equals(idtoSearch, thisList.get(i).subExitem_id)) {
				price = thisList.get(i).subExitem_price;
				Log.d(ct, "ID of that EXItem is: " + price);
			}
		}
		return price;
	}

	/**
	 * Returns the live theseItems list, not a copy.
	 */
	public ArrayList<String> getAllStrings(){
		return theseItems;
	}

	/**
	 * Returns the last entry whose subExitem_id equals idtoSearch, or null when none matches.
	 */
	public SubExtraItems getExtraItem(String idtoSearch, ArrayList<SubExtraItems> thisList){

		SubExtraItems getThisItem = null;
		int l = thisList.size();

		for (int i = 0; i < l; i++) {
			if (TextUtils.equals(idtoSearch, thisList.get(i).subExitem_id)) {
				getThisItem = thisList.get(i);
				Log.d(ct, "ID of that EXItem is: " + getThisItem.subExitem_id);
			}
		}
		return getThisItem;
	}
	/**
	 * Shows a quantity-and-single-choice dialog. The two group labels come from extraName entries
	 * 0 and 1, and the five checkboxes from subExtraPrice and subExtraName entries 0 to 4, so
	 * those lists need at least 2 and 5 entries or get throws. Checkbox i maps to fetchedExtras
	 * index i through subExtraId.
	 */
	public void subCategoryDialog(final int position,final  MenuItem thisItem, final ArrayList<SubExtraItems> fetchedExtras, final Spinner sItems, final String title, final ArrayList<String> extraName, final ArrayList<String> extraPrice,
							final ArrayList<String> subExtraName,final ArrayList<String> subExtraPrice, final  int limit, final String price){


		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.activity_sub_categories);
		dialog.setTitle(title);
		dialog.show();

		TextView p_title = (TextView) dialog.findViewById(R.id.notificItemTitle);
		p_title.setText(title);
		TextView p_price = (TextView) dialog.findViewById(R.id.notificItemPrice);
		p_price.setText("£"+price);

		Button closePop = (Button) dialog.findViewById(R.id.closeNotificBtn);

		TextView extraNametxt1 = (TextView)dialog.findViewById(R.id.textView41);
		TextView extraNametxt2 = (TextView)dialog.findViewById(R.id.textView42);

		final CheckBox checkMeet = (CheckBox)dialog.findViewById(R.id.checkBox14);
		final CheckBox checkNMeet = (CheckBox)dialog.findViewById(R.id.checkBox17);

		final CheckBox coldDrinkFanta = (CheckBox)dialog.findViewById(R.id.checkBox18);
		final CheckBox coldDrinkCoke = (CheckBox)dialog.findViewById(R.id.checkBox20);
		final CheckBox coldDrinkLilt = (CheckBox)dialog.findViewById(R.id.checkBox21);

		Button addCart = (Button)dialog.findViewById(R.id.btnAddToCart);
		Button quaPlus = (Button)dialog.findViewById(R.id.button12);
		Button quaMinus = (Button)dialog.findViewById(R.id.button15);
		final TextView quantity = (TextView)dialog.findViewById(R.id.textView44);
		quantityValue = 1;

		Log.i(ct, "Extra First:" + extraName.size());
		extraNametxt1.setText(extraName.get(0).toString());
		extraNametxt2.setText(extraName.get(1).toString());
		// Each box reads as price, then name; a price of 1.50 and a name Small give "£1.50 Small".
		checkMeet.setText("£"+subExtraPrice.get(0).toString() +" "+subExtraName.get(0).toString());
		checkNMeet.setText("£"+subExtraPrice.get(1).toString() +" "+subExtraName.get(1).toString());
		coldDrinkCoke.setText("£"+subExtraPrice.get(2).toString() +" "+subExtraName.get(2).toString());
		coldDrinkFanta.setText("£"+subExtraPrice.get(3).toString() +" "+subExtraName.get(3).toString());
		coldDrinkLilt.setText("£"+subExtraPrice.get(4).toString() +" "+subExtraName.get(4).toString());

		checkMeet.setChecked(false);
		checkNMeet.setChecked(false);
		coldDrinkCoke.setChecked(false);
		coldDrinkFanta.setChecked(false);
		coldDrinkLilt.setChecked(false);

		// Every box starts unchecked, so the single-choice flag starts at 0.
		checkBoxCheck = 0;

		// Cancel clears the shared selection lists but leaves quantityValue and subExtraId as they
		// are.
		closePop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedItems.clear();
				itemTitleTab.clear();
				lastSelectedInTab.clear();
				lastSelectedInTab.clear();
				AddOptionshowThisList.clear();
				dialog.cancel();

			}
		});

		// The click fires after the box toggles, so isChecked gives the new state. Unchecking
		// resets the flag, price and index. Checking with no other box chosen records index 0 and
		// its price. Checking while another box is chosen shows alertSelection and unchecks this
		// one. The four boxes below follow the same rules with indices 1 to 4.
		checkMeet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!checkBoxVisibility(checkMeet)){
					checkBoxCheck = 0;
					subPrice = 0.0;
					Log.i(ct, "Sub Extra Price" + String
							.valueOf(subPrice));
					subExtraId=0;
				}

				else if (checkBoxCheck == 0) {
					subPrice = Double
							.parseDouble(subExtraPrice.get(0)
									.toString());
					Log.i(ct, "Sub Extra Price" + String
							.valueOf(subPrice));
					checkBoxCheck = 1;
					subExtraId=0;
				} else {
					alertSelection();
					checkMeet.setChecked(false);
				}

				Log.i("Check Box Check", Integer
						.toString(checkBoxCheck));
			}
		});

		checkNMeet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!checkBoxVisibility(checkNMeet)){
					checkBoxCheck = 0;
					subPrice = 0.0;
					subExtraId=0;
					Log.i(ct, "Sub Extra Price" + String
							.valueOf(subPrice));
				}
				else if (checkBoxCheck == 0) {
					subPrice = Double
							.parseDouble(subExtraPrice.get(1)
									.toString());
					checkBoxCheck = 1;
					subExtraId=1;
					Log.i(ct, "Sub Extra Price" + String
							.valueOf(subPrice));
				} else {
					// Example: with box 0 checked, tapping box 1 pops the note and leaves only box
					// 0 checked.
					alertSelection();
					checkNMeet.setChecked(false);
				}

				Log.i("Check Box Check", Integer
						.toString(checkBoxCheck));
			}
		});

		coldDrinkCoke.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!checkBoxVisibility(coldDrinkCoke)){
					checkBoxCheck = 0;
					subPrice = 0.0;
					subExtraId=0;
					Log.i(ct, "Sub Extra Price" + String
							.valueOf(subPrice));
				}
				else if (checkBoxCheck == 0) {
					subPrice = Double
							.parseDouble(subExtraPrice.get(2)
									.toString());
					checkBoxCheck = 1;
					subExtraId=2;
					Log.i(ct, "Sub Extra Price" + String
							.valueOf(subPrice));
				} else {
					alertSelection();
					coldDrinkCoke.setChecked(false);
				}

				Log.i("Check Box Check", Integer
						.toString(checkBoxCheck));
			}
		});

		coldDrinkFanta.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkBoxVisibility(coldDrinkFanta)){
					checkBoxCheck = 0;
					subPrice = 0.0;
					subExtraId=0;
					Log.i(ct, "Sub Extra Price" + String
							.valueOf(subPrice));
				}
				else if (checkBoxCheck == 0) {
					subPrice = Double
							.parseDouble(subExtraPrice.get(3)
									.toString());
					checkBoxCheck = 1;
					subExtraId=3;
					Log.i(ct, "Sub Extra Price" + String
							.valueOf(subPrice));
				} else {
					alertSelection();
					coldDrinkFanta.setChecked(false);
				}

				Log.i("Check Box Check", Integer
						.toString(checkBoxCheck));
			}
		});


		coldDrinkLilt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!checkBoxVisibility(coldDrinkLilt)){
					checkBoxCheck = 0;
					subPrice = 0.0;
					subExtraId=0;
					Log.i(ct, "Sub Extra Price" + String
							.valueOf(subPrice));
				}
				else if (checkBoxCheck == 0) {
					subPrice = Double
							.parseDouble(subExtraPrice.get(4)
									.toString());
					checkBoxCheck = 1;
					subExtraId=4;
					Log.i(ct, "Sub Extra Price" + String
							.valueOf(subPrice));
				} else {
					alertSelection();
					coldDrinkLilt.setChecked(false);
				}

				Log.i("Check Box Check", Integer
						.toString(checkBoxCheck));
			}
		});


		// The quantity text is parsed, incremented and written back, with no upper bound.
		quaPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quantityValue = Integer.parseInt(quantity.getText()
						.toString());
				quantityValue = quantityValue + 1;
				quantity.setText(Integer.toString(quantityValue));

			}
		});

		// Stops at 0: 1 becomes 0 and 0 stays 0, and addCart then refuses a 0 with a toast.
		quaMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quantityValue = Integer.parseInt(quantity.getText()
						.toString());
				if (quantityValue >0){
					quantityValue = quantityValue-1;
					quantity.setText(Integer.toString(quantityValue));
				}

			}
		});

		// Looks up the sub-extra at subExtraId in fetchedExtras by its id, which returns the last
		// entry with that id. When no box is checked, subExtraId still holds its last value: 0 at
		// first or after an uncheck. A positive quantity turns the sub-extra into an ExtraItems,
		// appends it to selectedItems and sends both to the fragment.
		addCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExtraItems chosenExtra = new ExtraItems();
				Log.d(ct, "Position is: "+ position);
				String item_name = getItem(position).menu_name;
				String item_id = getItem(position).menu_id;
				Log.i(ct, "Item is: " + item_name);
				long mId = getItemId(position);
				Log.i(ct, "Item ID get: "+mId);
				Log.i(ct, "Adding: "+ item_name);
				String item_price = getItem(position).menu_price;
				// Stored in the static field, so every adapter sees the last dialog's list.
				subExtraList1 = fetchedExtras;

				SubExtraItems answer = getExtraItem(subExtraList1.get(subExtraId).subExitem_id, subExtraList1);

				thisItem.setCount(quantityValue);
				thisItem.setExtrabind(1);
				thisItem.setHasSubExtras(true);
				thisItem.thisAttachedItem=answer;
				// A positive quantity hands the item with its sub-extra to the basket; a zero quantity
				// only shows a toast. The item has already been updated and the dialog is dismissed
				// either way.
				if(quantityValue>0){
					Log.i(ct,"Menu Occurance SubItems "+thisItem.menu_occurence + " Menu name"+thisItem.menu_name);
					chosenExtra.exitem_id = answer.subExitem_id;
					chosenExtra.exitem_name = answer.subExitem_name;
					chosenExtra.exitem_price = answer.subExitem_price;
					selectedItems.add(chosenExtra);
					mFragment.getandSetwithExtras(thisItem, selectedItems, quantityValue);
				}else{
					Toast.makeText(context, "Please increase the Quantity!", Toast.LENGTH_SHORT).show();
				}

				dialog.dismiss();
			}
		});


	}

	/**
	 * RecyclerView adapter over one page's options. Every row holds a single RadioButton, and taps
	 * act on the outer adapter's selection fields rather than on state of its own.
	 */
	public class ExtraItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		Context context;
		ArrayList<ExtraItems> allItems = null;
		ArrayList<Integer> itemTypes = null;
		int limit;
		View view;
		RadioButton selected = null;

		public ExtraItemAdapter(Context context, ArrayList<ExtraItems> list, ArrayList<Integer> typesList, int limit) {
			this.context = context;
			this.allItems = list;
			this.itemTypes = typesList;
			this.limit=limit;
		}

		/**
		 * Also used by the outer class to tag the flattened showThisList entries.
		 */
		private static final int TYPE_onlyHeader = 0;
		private static final int TYPE_itemCheckbox = 1;

		/**
		 * Inflates the same layout whatever viewType is.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_extraitemdata, parent, false);

			return new itemViewHolder(view);
		}

		/**
		 * Sets the radio button's checked state from the item's selected flag. It labels the
		 * button with the name, plus the price to two decimals when the price isn't zero, so
		 * exitem_price must parse as a double. Example: name Cheese with price 0.5 gives "Cheese
		 * (+ £0.50)", and price 0 gives "Cheese".
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

			    mainExtraItem = allItems.get(position);

				itemViewHolder holders = (itemViewHolder) holder;

				String priceDecimal = String.format("%.2f", Double.parseDouble(mainExtraItem.exitem_price));

				// A tap under the page's max toggles the option and records a popup entry for
				// pagePos. At the max a tap can only deselect an already selected option; on any
				// other option it shows a toast. Example with max 2 and two picks on the page: a
				// third option toasts, and tapping a picked one removes it so the count drops to
				// 1. Either way isSelected then shows whether anything at all is selected.
				holders.rg_extraItems.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if(checkMax(pagePos, allItems.get(position))){

							// only one popup entry is kept per page
							for(int i=0;i<popupList.size();i++){

								if (popupList.get(i).pagePosition==pagePos){
									popupList.remove(i);
									break;
								}

							}
							// Marks this page's number button as touched; skipped for a single
							// group, where btnPage was never built.
							if (!isSingleMultiple) {
								btnPage[pagePos - 1].setTextColor(context.getResources().getColor(android.R.color.white));
								btnPage[pagePos - 1].setBackground(context.getResources().getDrawable(R.drawable.textview_dynamic_bg));
							}
							mainExtraItem.setPagePosition(pagePos);

							PopupItems items=new PopupItems();
							items.setExitem_id(allItems.get(position).exitem_id);
							items.setExitem_price(allItems.get(position).exitem_price);
							items.setPagePosition(pagePos);


							// Toggle: removing decrements the page count, while adding increments
							// it (or starts it at 1) and records the option as the page's last
							// selection.
							if (selectedItems.contains(allItems.get(position))){

								selectedItems.remove(allItems.get(position));
								allItems.get(position).setSelected(false);

								if (itemSelectedInTab.get(pagePos)!=null){
									itemSelectedInTab.put(pagePos,itemSelectedInTab.get(pagePos)-1);
								}

							}else {
								selectedItems.add(allItems.get(position));
								allItems.get(position).setSelected(true);

								if (itemSelectedInTab.get(pagePos)!=null){
									itemSelectedInTab.put(pagePos,itemSelectedInTab.get(pagePos)+1);
									lastSelectedInTab.put(pagePos,allItems.get(position));
								}else {
									itemSelectedInTab.put(pagePos,1);
									lastSelectedInTab.put(pagePos,allItems.get(position));
								}

							}
							notifyItemChanged(position);

							// An entry for this page is added on both select and deselect, so once
							// a page is tapped it always counts toward popupList's size.
							popupList.add(items);

						} else {
							allItems.get(position).setSelected(false);
							notifyItemChanged(position);
							if (selectedItems.contains(allItems.get(position))){
								selectedItems.remove(allItems.get(position));
								allItems.get(position).setSelected(false);

								if (itemSelectedInTab.get(pagePos)!=null){
									itemSelectedInTab.put(pagePos,itemSelectedInTab.get(pagePos)-1);
								}
							}else {
								Toast.makeText(context, "Limit reached to select extra Item!.", Toast.LENGTH_SHORT).show();
							}

						}

						if(selectedItems.size()>0){
							Log.e("TAG","---if");
							isSelected=true;
						} else{
							Log.e("TAG","else----");
							isSelected=false;
						}
					}
				});

				// Set after the listener is attached; setChecked does not fire OnClickListener, so
				// binding doesn't count as a tap.
				holders.rg_extraItems.setChecked(mainExtraItem.getSelected());

				if (priceDecimal.equalsIgnoreCase("0.00")){
					holders.rg_extraItems.setText(mainExtraItem.exitem_name);
				}else{
					holders.rg_extraItems.setText(mainExtraItem.exitem_name +" (+ £" + priceDecimal +")");
				}
		}

		@Override
		public int getItemCount() {
			return allItems == null ? 0 : allItems.size();
		}

		/**
		 * Each position is its own view type, so RecyclerView never reuses a holder across
		 * positions.
		 */
		@Override
		public int getItemViewType(int position) {
			return position;
		}

		public class itemViewHolder extends RecyclerView.ViewHolder {
			RadioButton rg_extraItems;
			CheckBox itemcheck;
			RadioGroup rg_Items;

			/**
			 * clearCheck leaves the group with no checked button when the holder is created;
			 * onBindViewHolder then sets the real state.
			 */
			public itemViewHolder(View itemView) {
				super(itemView);

				rg_extraItems = (RadioButton) itemView.findViewById(R.id.rb_extraItems);
				rg_Items=(RadioGroup)itemView.findViewById(R.id.rg_Items);
				rg_Items.clearCheck();
			}
		}
	}

	/**
	 * True while the page's count is below the option's exitem_max_option. A page with no count
	 * yet, a null item, or a max that fails to parse also gives true. Example: count 2 with max
	 * "2" gives false, so no more picks are allowed.
	 */
	public boolean checkMax(Integer pagePos, ExtraItems extraItems){

		if (itemSelectedInTab.get(pagePos) != null) {

			Integer selectedCount = itemSelectedInTab.get(pagePos);
			try {
				return selectedCount < Integer.valueOf(extraItems.exitem_max_option);
			} catch (Exception e) {
				return true;
			}

		} else {
			return true;
		}

	}

	/**
	 * True once the page's count reaches exitem_min_option, with the same fallbacks as checkMax.
	 * Example: min "1" with count 0, as after deselecting the only pick, gives false and the move
	 * is refused. A page with no entry in itemSelectedInTab passes.
	 */
	public boolean checkMin(Integer pagePos,ExtraItems extraItems){

		if (itemSelectedInTab.get(pagePos)!=null){
			Integer selectedCount=itemSelectedInTab.get(pagePos);

			try {
				return selectedCount>= Integer.valueOf(extraItems.exitem_min_option);
			}catch (Exception e){
				return true;
			}
		}else {
			return true;
		}

	}

	/**
	 * Note dialog with one dismiss button, shown by subCategoryDialog when a second box is
	 * checked.
	 */
	public void alertSelection(){

		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.activity_pop_up);
		dialog.setTitle("Note");

		Button dismissPop = (Button) dialog
				.findViewById(R.id.buttonDismissDialouge);
		dismissPop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();

	}

	/**
	 * Returns the box's checked state.
	 */
	public boolean checkBoxVisibility(CheckBox name){

		return name.isChecked();

	}

	/**
	 * Points pagePos at groupIndex + 1, refills the shared OptionshowThisList with that group's
	 * options, and attaches a new ExtraItemAdapter with limit 0 to the dialog's RecyclerView.
	 * Example: groupIndex 2 shows the third group and sets pagePos to 3. groupIndex must be a
	 * valid index whenever the list is non-empty.
	 */
	public void bindExtraItems(Dialog dialog ,ArrayList<ExtraItems> allExtrasAttached, int groupIndex){

		pagePos = groupIndex+1;
		// OptionshowThisList is the same object the previous adapter held, so it is cleared and
		// refilled before a new adapter replaces the old one.
		OptionshowThisList.clear();

		if (allExtrasAttached.size() > 0) {

			for (int j = 0; j < allExtrasAttached.get(groupIndex).subExtrasAttached.size(); j++) {
				OptionshowThisList.add(allExtrasAttached.get(groupIndex).subExtrasAttached.get(j));
			}

		}

		final RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.allExtrasRV);
		final ExtraItemAdapter adapter = new ExtraItemAdapter(context, OptionshowThisList, itemTypesAll, 0);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
		rv.setLayoutManager(mLayoutManager);
		rv.setItemAnimator(new DefaultItemAnimator());
		rv.setAdapter(adapter);
	}
}
