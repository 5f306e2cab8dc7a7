/*
 * Shows every verse row that the notes content URI returns as a list, where the user can open a
 * verse's chapter, edit its note, mark it with a colour, favourite it, copy it or share it.
 * onCreate opens VerseDatabase, builds a loading overlay and a list header, and starts a
 * CursorLoader. When the cursor arrives, onLoadFinished hides the overlay and hands the cursor to
 * the adapter. The adapter's getView rewrites each bound row: the book number becomes a translated
 * name, the chapter gains a colon, and the background follows the mark column. The context menu
 * and click handlers read those rewritten views back, write through VerseDatabase, and restart the
 * loader so the list shows the change. Picking a colour takes two steps that share state through
 * SharedPreferences: showColorPicker stores the verse and row, and onColorPicked reads them back.
 */
package catholic.bible.english;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Lists verses that have notes, loaded from AbandonRefused.NOTES_URI with loader id 112. Each row
 * has a context menu for favourites, colour marks, notes, copying and sharing. After any change,
 * the list is reloaded through the same id.
 */
public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Target views for the adapter, matched by index with projection. For example, index 4 binds
     * the "libro" column into R.id.ver_book, which getView later overwrites with a name.
     */
    int[] viewIds;
    /**
     * Column names the adapter binds. The loader passes a null projection, so every one of these
     * names must exist among the provider's columns.
     */
    String[] projection;
    /**
     * These row view fields are reassigned on each getView call, so they only point at the row
     * bound most recently.
     */
    private TextView verseIdView;
    private TextView verseText;
    private TextView verseNumView;
    private TextView markView;
    private TextView chapterView;
    private TextView bookName;
    private TextView bookId;
    private TextView bisView;
    private SharedPreferences prefs;
    private String languageCode;
    /**
     * Read once in onCreate with a default of 0, which keeps the layout's own text sizes. A value
     * above 0 overrides them in getView.
     */
    int fontSize;
    float verseTextSizeSp;
    float bookTextSizeSp;
    /**
     * Also serves as the unmarked colour: onCreateContextMenu compares a row's background with it
     * to choose the mark menu title.
     */
    int whiteColor;
    int markColor;
    /**
     * Replaced each time showColorPicker runs, so onColorPicked dismisses the sheet opened most
     * recently.
     */
    private BottomSheetDialog colorDialog;
    private ListView listView;

    private VerseCursorAdapter adapter;
    private TextView toolbarTitle;
    /**
     * A white layer over the whole content view, added in onCreate. The shown code only ever hides
     * it, in onLoadFinished.
     */
    private RelativeLayout loadingOverlay;
    /**
     * Opened in onCreate and closed in onDestroy. getView, the menus and the colour picker all
     * query it while the list is on screen.
     */
    private VerseDatabase verseStore;

    private AppCompatActivity activity;



    private final Analytics tracker = Analytics.INSTANCE;

    private final AppHelper appHelper = AppHelper.INSTANCE;


    /**
     * Built during field initialisation with this activity, before onCreate has run.
     */
    private NoteManager noteEditor = new NoteManager(this);

    /**
     * Set to this activity in onCreate and stays null until then.
     */
    public Context context;

    @Override
    public void onBackPressed() {
        // Sets a slide animation for leaving this screen before the default back handling finishes
        // the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }










    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position counts the list header as row 0, so the first verse is at position 1.
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int verPosition = adapterContextMenuInfo.position;
        // The row's root view must be a RelativeLayout for this cast to work.
        RelativeLayout layout = (RelativeLayout) adapterContextMenuInfo.targetView;

        TextView ver_id = layout.findViewById(R.id.ver_id);
        TextView ver_num = layout.findViewById(R.id.ver_num);
        TextView ver_texto = layout.findViewById(R.id.ver_texto);
        TextView ver_chap = layout.findViewById(R.id.ver_chap);
        TextView ver_book = layout.findViewById(R.id.ver_book);
        TextView ver_mark = layout.findViewById(R.id.ver_mark);
        // These values come from the views as getView left them. So book is the translated display
        // name, chapter ends in a colon, and text is the HTML-rendered verse turned into plain
        // text.
        String idVer = String.valueOf(ver_id.getText());
        String verseNum = String.valueOf(ver_num.getText());
        String chapter = String.valueOf(ver_chap.getText());
        String text = String.valueOf(ver_texto.getText());
        String book = String.valueOf(ver_book.getText());
        String mark = String.valueOf(ver_mark.getText());

        // The chapter view already ends in ":" (see getView), so chapter+verseNum joins into a
        // reference. For example, book "Genesis", chapter "3:" and verse "16" give "Genesis 3:16".
        // book is the display name, not the book number.
        String share = "✝ "+book+" "+chapter+verseNum+"\n\n\""+text+"\"\n\n"+getResources().getString(R.string.title)+"\n\nhttps://play.google.com/store/apps/details?id="+getPackageName();

        switch (item.getItemId()) {
            case R.id.fav:
                // The true or false result only decides which snackbar message appears.
                if(verseStore.toggleFavorite(idVer)){
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                }else{
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                // Restarting loader 112 re-queries the notes URI, so the row reflects the new
                // favourite state.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            case R.id.whats:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Fixing the package sends the text straight to one app with no chooser.
                // onCreateContextMenu hides this item when that app is not installed.
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;
            case R.id.copy:
                // Uses the older android.text.ClipboardManager, which stores plain text with
                // setText.
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (myClipboard != null) {
                    myClipboard.setText(share);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }

                return true;
            case R.id.share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                shareIntent.putExtra(Intent.EXTRA_TEXT, share);
                shareIntent.setType("text/plain");
                // The chooser lets the user pick any app that accepts text/plain. R.string.share
                // is its title.
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.mark:
                // The cast holds because getView always sets the background with
                // setBackgroundColor.
                int bgcolor = ((ColorDrawable) layout.getBackground()).getColor();
                // A mark of "0" means unmarked, so the picker opens. Any other value clears the
                // mark to 0 and fades the row back to white.
                if(mark.equals("0")){
                    showColorPicker(idVer, verPosition);
                }else{
                    verseStore.setMark(idVer, 0);
                    appHelper.animateBackgroundColor(context, layout,  bgcolor, whiteColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // The loader restarts here even when only the picker was opened. onColorPicked
                // restarts it again after the colour is saved.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            case R.id.note:
                // idVer holds the "_id" column, so it must parse as an int.
                noteEditor.openNote(Integer.parseInt(idVer));

                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must contain the ListView R.id.versiculosList that is looked up below.
        setContentView(R.layout.galileans_fornication);
        context = this;
        activity = this;
        appHelper.setupWindow(this, getWindow());

        // The custom title view is inflated into the action bar, and toolbarTitle is assigned only
        // inside this block.
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
            LayoutInflater mInflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View mCustomView = mInflater.inflate(R.layout.promised_willingly, null);
            toolbarTitle = mCustomView.findViewById(R.id.toolbar_title);
            bar.setCustomView(mCustomView);
            bar.setDisplayShowCustomEnabled(true);
        }
        if (tracker != null) {
            tracker.trackScreen(this, "Notes");
        }

        toolbarTitle.setText(getResources().getString(R.string.notes));

        prefs = appHelper.getPreferences(context);
        languageCode = appHelper.getTranslation(context);
        // The size is read once here, so a change made elsewhere shows only when the activity is
        // created again.
        fontSize = prefs.getInt("fontSize", 0);



        // initLoader reuses an existing loader with id 112 if there is one. Results arrive later
        // in onLoadFinished, and onCreateLoader ignores the id.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);


        /*Database*/
        verseStore = new VerseDatabase(this);
        verseStore.open();

        ///////////////////LISTVIEW///////////////////////
        listView = findViewById(R.id.versiculosList);
        // Covers the content view until the first cursor is delivered.
        loadingOverlay = new RelativeLayout(this);
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        //create dynamically a progress bar
        ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progress.setIndeterminate(true);
        listView.setEmptyView(progress);
        // The spinner is 100 by 100 pixels, centred in the overlay.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(progress, lp);
        ((ViewGroup) findViewById(android.R.id.content)).addView(loadingOverlay);
        // List header
        TextView tv = new TextView(this);
        tv.setText(getResources().getString(R.string.notes));
        tv.setTextSize(34);
        tv.setTextColor(getResources().getColor(R.color.colorPrimary));
        tv.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
        tv.setGravity(Gravity.START);

        // A new TextView has no layout params yet, so the else branch normally runs. A ListView
        // header needs AbsListView.LayoutParams.
        AbsListView.LayoutParams lpp = (AbsListView.LayoutParams)
                tv.getLayoutParams();

        if (lpp != null) {
            lpp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lpp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lpp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        tv.setLayoutParams(lpp);

        // Passing false makes the header unselectable. It still takes position 0, which shifts
        // every verse position by one.
        listView.addHeaderView(tv, null, false);
        this.projection = new String[]{"_id", "texto", "numero", "capitulo", "libro", "mark", "bis", "notas", "date"};
        this.viewIds = new int[]{R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark, R.id.ver_bis, R.id.ver_nota, R.id.note_date};
        // The cursor stays null until onLoadFinished swaps it in. Flags 0 turn off the adapter's
        // own requery.
        adapter = new VerseCursorAdapter(this, R.layout.summit_unbelief, null, projection, viewIds, 0) {

            // super.getView binds the raw column values first, so each rewrite below starts from
            // database values on every call, even for recycled rows.
            public View getView(int position, View rowView, ViewGroup parent) {
                View view = super.getView(position, rowView, parent);

                verseIdView = view.findViewById(R.id.ver_id);
                verseText = view.findViewById(R.id.ver_texto);
                verseNumView = view.findViewById(R.id.ver_num);
                markView = view.findViewById(R.id.ver_mark);
                chapterView = view.findViewById(R.id.ver_chap);
                bookName = view.findViewById(R.id.ver_book);
                bookId = view.findViewById(R.id.book_id);
                ImageView menu = view.findViewById(R.id.ver_menu);
                bisView = view.findViewById(R.id.ver_bis);

                // At this point the book view holds the "libro" column. It must be read as a
                // number before it is overwritten with the name, or parseInt throws.
                int bookDB = Integer.parseInt(bookName.getText().toString());
                String bookTitle = verseStore.getBookName(bookDB);
                String chapDB = chapterView.getText().toString();
                String labelBook = appHelper.translate(bookTitle, languageCode);
                // The verse text is translated and then rendered with Html.fromHtml, so it may
                // carry HTML markup.
                String labelText = appHelper.translate(verseText.getText().toString(), languageCode);

                String verseBis = String.valueOf(bisView.getText());
                String verseMark = String.valueOf(markView.getText());

                // The book view still holds the book number here
                bookId.setText(bookName.getText().toString());
                verseText.setText(Html.fromHtml(labelText));
                bookName.setText(labelBook);
                // A raw chapter "3" is shown as "3:". The click handler strips this suffix with
                // extractNumber.
                chapterView.setText(chapDB+":");

                int color;
                // Mark 1 maps to colorMark, 0 to white, and any other value is used directly as
                // the colour int saved by onColorPicked.
                int mark = Integer.parseInt(verseMark);

                if(mark==1){
                    color = markColor;
                }else{
                    color = mark;
                }
                // Worked cases: mark "0" gives white, mark "1" gives colorMark, and any other
                // value such as a saved ARGB int is painted as given.
                view.setBackgroundColor(verseMark.equals("0")?whiteColor:color);

                // The typeface is set both ways because a recycled row may still be italic from an
                // earlier verse.
                if(verseBis.equals("1")){
                    verseText.setTypeface(null, Typeface.ITALIC);
                }else{
                    verseText.setTypeface(null, Typeface.NORMAL);
                }



                verseTextSizeSp = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextSizeSp = bookName.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                /*Check font size*/
                if (fontSize>0) {
                    bookName.setTextSize(fontSize+2);
                    chapterView.setTextSize(fontSize+2);
                    verseNumView.setTextSize(fontSize+2);
                    verseText.setTextSize(fontSize);
                }


                // Tapping a row opens its chapter. The handler reads the book number from the
                // hidden book_id view and the chapter digits from the text, so "3:" gives 3, and
                // looks up the book's chapter count.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView ver_num = view.findViewById(R.id.ver_num);
                        TextView ver_book = view.findViewById(R.id.ver_book);
                        TextView ver_chap = view.findViewById(R.id.ver_chap);
                        TextView book_id = view.findViewById(R.id.book_id);
                        String book = ver_book.getText().toString();
                        int chapter = Integer.parseInt(appHelper.extractNumber(ver_chap.getText().toString()));
                        int book_num = Integer.parseInt(book_id.getText().toString());
                        int verse_num = Integer.parseInt(ver_num.getText().toString());
                        int book_chapter_num = verseStore.getChapterCount(book_num);
                        appHelper.openChapter(context, book, chapter, book_num, verse_num, book_chapter_num, 0);
                    }
                });
                // Lets the menu icon open the same context menu as a long press on the row.
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);
                    }
                });


                return view;
            }
        };


        listView.setAdapter(adapter);
        registerForContextMenu(listView);


        // Marks the tapped view as selected and reloads the list through loader 112.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                view.setSelected(true);
                LoaderManager.getInstance(activity).restartLoader(112, null, NotesActivity.this);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the menu on every open, so titles and visibility reflect the row's current state.
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.present_assistance, menu);
        MenuItem listen = menu.findItem(R.id.listen);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout layout = (RelativeLayout) info.targetView;
        TextView ver_id = layout.findViewById(R.id.ver_id);
        String idVer = String.valueOf(ver_id.getText());

        // The listen action is always hidden on this screen.
        listen.setVisible(false);
        //check WhatsApp installation
        if(appHelper.isWhatsAppInstalled(context)){
            whats.setVisible(true);
        }else{
            whats.setVisible(false);
        }

        // The favourite title changes only when the verse is already a favourite. Otherwise it
        // keeps the title from the menu resource.
        if(verseStore.isFavorite(idVer)){
            fav.setTitle(getResources().getText(R.string.fav_del));
        }
        int color = ((ColorDrawable) layout.getBackground()).getColor();
        // The title is chosen from the row's painted background: white gives "mark", any other
        // colour gives "mark_del".
        mark.setTitle((color==whiteColor)?getResources().getText(R.string.mark):getResources().getText(R.string.mark_del));
    }






    @Override
    public void onDestroy() {
        // Closed before super.onDestroy. Nothing here uses verseStore after this point.
        verseStore.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

       // The Up button finishes the activity, and the item is still passed on to the default
       // handling.
       if (menuItem.getItemId() == android.R.id.home) {
           finish();
       }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        /*Remove Extra data*/
        prefs.edit().putString("ExtraData", "").apply();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The verse id and list position are saved in preferences under keys that onColorPicked
     * reads back after the sheet is clicked. The position counts the header row.
     */
    public void showColorPicker(String verseId, int position) {

        // These two keys are the only channel that carries the chosen verse into onColorPicked.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verseId);
        editor.putInt("ver_position_color", position);
        editor.apply();
        View mView = getLayoutInflater().inflate(R.layout.announce_conversation, null);
        // A new dialog is made on each call and stored, replacing the previous reference.
        colorDialog = new BottomSheetDialog(this);
        colorDialog.setContentView(mView);


        colorDialog.show();


    }

    public void onColorPicked(View v) {
        // If the keys were never written, the defaults are verse "1" and position 0, which is the
        // header row.
        String idVer = prefs.getString("ver_id_color", "1");
        int idPosition = prefs.getInt("ver_position_color", 0);

        // Finds the visible row by the stored list position, counting the header, to animate its
        // background.
        View row = appHelper.getViewByPosition(idPosition, listView);
        int grayColor = getResources().getColor(R.color.wtheseCannot);
        int blueColor = getResources().getColor(R.color.rmilitaryBenjamin);
        int greenColor = getResources().getColor(R.color.cpeaceTabernacle);
        int skyBlueColor = getResources().getColor(R.color.msuddenlyAdmirable);
        int marineColor = getResources().getColor(R.color.gfightersPeople);
        int pinkColor = getResources().getColor(R.color.dcherubimCountenance);
        int yellowColor = getResources().getColor(R.color.ocrucifiedShapely);
        int orangeColor = getResources().getColor(R.color.sadheringComparison);
        int violetColor = getResources().getColor(R.color.vzedekiahStrengthened);
        int brownColor = getResources().getColor(R.color.cpeopleArrival);
        // Every case has the same shape. The colour int itself is stored as the mark. A true
        // result from setMark fades white to the colour and shows mark_ok, and false fades the
        // colour back to white with no message. An unmatched view id changes nothing, but the
        // reload and dismissal below still run.
        switch (v.getId()) {
            case R.id.gray:
                if (verseStore.setMark(idVer, grayColor)) {

                    appHelper.animateBackgroundColor(context, row, whiteColor, grayColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {

                    appHelper.animateBackgroundColor(context, row, grayColor, whiteColor, 300, 0);
                }
                break;
            case R.id.pink:
                if (verseStore.setMark(idVer, pinkColor)) {
                    appHelper.animateBackgroundColor(context, row, whiteColor, pinkColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {

                    appHelper.animateBackgroundColor(context, row, pinkColor, whiteColor, 300, 0);
                }
                break;
            case R.id.blue:
                if (verseStore.setMark(idVer, blueColor)) {
                    appHelper.animateBackgroundColor(context, row, whiteColor, blueColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {

                    appHelper.animateBackgroundColor(context, row, blueColor, whiteColor, 300, 0);
                }
                break;
            case R.id.marineblue:
                if (verseStore.setMark(idVer, marineColor)) {
                    appHelper.animateBackgroundColor(context, row, whiteColor, marineColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {

                    appHelper.animateBackgroundColor(context, row, marineColor, whiteColor, 300, 0);
                }
                break;
            case R.id.green:
                if (verseStore.setMark(idVer, greenColor)) {
                    appHelper.animateBackgroundColor(context, row, whiteColor, greenColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {

                    appHelper.animateBackgroundColor(context, row, greenColor, whiteColor, 300, 0);
                }
                break;
            case R.id.yellow:
                if (verseStore.setMark(idVer, yellowColor)) {
                    appHelper.animateBackgroundColor(context, row, whiteColor, yellowColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {

                    appHelper.animateBackgroundColor(context, row, yellowColor, whiteColor, 300, 0);
                }
                break;
            case R.id.orange:
                if (verseStore.setMark(idVer, orangeColor)) {
                    appHelper.animateBackgroundColor(context, row, whiteColor, orangeColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {

                    appHelper.animateBackgroundColor(context, row, orangeColor, whiteColor, 300, 0);
                }
                break;
            case R.id.skyblue:
                if (verseStore.setMark(idVer, skyBlueColor)) {
                    appHelper.animateBackgroundColor(context, row, whiteColor, skyBlueColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {

                    appHelper.animateBackgroundColor(context, row, skyBlueColor, whiteColor, 300, 0);
                }
                break;
            case R.id.violet:
                if (verseStore.setMark(idVer, violetColor)) {
                    appHelper.animateBackgroundColor(context, row, whiteColor, violetColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {

                    appHelper.animateBackgroundColor(context, row, violetColor, whiteColor, 300, 0);
                }
                break;
            case R.id.brown:
                if (verseStore.setMark(idVer, brownColor)) {
                    appHelper.animateBackgroundColor(context, row, whiteColor, brownColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {

                    appHelper.animateBackgroundColor(context, row, brownColor, whiteColor, 300, 0);
                }
                break;
        }

        v.setSelected(true);

        // Reloads so the cursor-bound mark value, and the background getView derives from it,
        // match the stored colour.
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        /*Bottom sheet*/
        if (colorDialog != null) {
            colorDialog.dismiss();
        }
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Runs on the first load and after each restart. The overlay only needs hiding the first
        // time, but hiding it again does no harm.
        loadingOverlay.setVisibility(View.INVISIBLE);
        // swapCursor leaves the previous cursor open, and the loader is responsible for closing
        // it.
        adapter.swapCursor(data);
        // Every load that returns zero rows, including reloads after a change, shows the long
        // empty-list message.
        if(data.getCount()==0){
            appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.notes_empty)), "LONG");

        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every restart in this activity uses id 112, so all of them end up here with the same
        // query.
        Uri baseUri = AbandonRefused.NOTES_URI;
        // A null projection, selection and sort order request every column and row, in the order
        // the provider chooses.
        return new CursorLoader(this, baseUri,
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader releases the old cursor, so the list
        // never reads a closed cursor.
        adapter.swapCursor(null);
    }
}
