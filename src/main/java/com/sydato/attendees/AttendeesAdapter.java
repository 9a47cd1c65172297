/*
 * Keeps the full attendee list sorted by display name and rebuilds the shown rows from it on every
 * search or update: subclass leading rows first, then an empty row when no person passes isListed
 * and matches, then the people. Subclasses adjust the list through the protected hooks for view
 * type, connection method, listing, leading rows and the empty view. HeaderDecoration reads the
 * built rows to reserve space and draw an initial above the first person of each letter.
 * setAttendees only stores and sorts, so the caller rebuilds afterwards to show the change.
 */
package com.sydato.attendees;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sydato.attendees.publicprofile.PublicProfileLauncher;
import com.sydato.models.Attendee;
import com.sydato.models.User;
import com.sydato.models.util.UserUtil;
import com.sydato.ui.component.ComponentButton;
import com.sydato.util.DimensionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * People rows of one attendee list, in name order under letter headers, narrowed by a name
 * search and by interests; rows that subclasses put before them stay on top.
 */
public class AttendeesAdapter extends UserRecyclerViewAdapter<AttendeeAdapterItem> {
    protected final Context context;
    private final PublicProfileLauncher.OnUserClickedCallback onUserClickedCallback;

    /**
     * The source for every rebuild, kept sorted by setAttendees; items holds only the rows built
     * from it.
     */
    protected final List<Attendee> attendees = new ArrayList<>();
    /**
     * A null or empty query, and null or empty interest ids, mean no filter.
     */
    private String query;
    private int[] interestIds;

    public AttendeesAdapter(Context context, PublicProfileLauncher.OnUserClickedCallback onUserClickedCallback) {
        this.context = context;
        this.onUserClickedCallback = onUserClickedCallback;
    }

    protected int getPersonViewType() {
        return AttendeeAdapterItem.VIEW_TYPE_ATTENDEE;
    }

    /**
     * Given to every person row when it is bound.
     */
    protected String getConnectionMethod() {
        return "attendee_list";
    }

    /**
     * Whether a person of the data belongs in this list at all.
     */
    protected boolean isListed(Attendee attendee) {
        return true;
    }

    /**
     * The rows kept above the people when the list is rebuilt.
     */
    protected List<AttendeeAdapterItem> getLeadingItems() {
        return new ArrayList<>();
    }

    protected void bindEmptyView(TextView text, ComponentButton action) {
        // The message depends on whether a name or interest filter is active; the action button is
        // hidden in this list.
        text.setText(isSearching() ? R.string.NO_MATCHING_ATTENDEES : R.string.NO_ATTENDEES);
        action.setVisibility(View.GONE);
    }

    protected boolean isSearching() {
        return !TextUtils.isEmpty(query) || (interestIds != null && interestIds.length > 0);
    }

    protected void setAttendees(List<Attendee> newAttendees) {
        attendees.clear();
        if (newAttendees != null) {
            attendees.addAll(newAttendees);
        }
        // Sorted case-insensitively by the same display name that search and headers use, so each
        // initial's people sit together.
        Collections.sort(attendees, (a, b) -> getName(a).compareToIgnoreCase(getName(b)));
    }

    /**
     * Null empties the list.
     */
    @Override
    public void setAllItems(List<AttendeeAdapterItem> newItems) {
        // Null clears the source list as well, so a later rebuild can't bring the old people back.
        if (newItems == null) {
            attendees.clear();
        }
        super.setAllItems(newItems);
    }

    public void search(String query, int[] interestIds) {
        this.query = query;
        this.interestIds = interestIds;
        // The filters apply to the stored list at once; passing nulls clears them.
        rebuild();
    }

    /**
     * Puts a changed user in place of the one shown.
     */
    public void updateAttendee(Attendee attendee) {
        // Matched by id; a user who isn't in the list is ignored, with no rebuild.
        for (int i = 0; i < attendees.size(); i++) {
            if (attendees.get(i).getId() == attendee.getId()) {
                attendees.set(i, attendee);
                rebuild();
                return;
            }
        }
    }

    protected void rebuild() {
        // getLeadingItems must return a new, modifiable list, since the empty row and the people
        // are added to it.
        List<AttendeeAdapterItem> rows = getLeadingItems();
        List<AttendeeAdapterItem> people = new ArrayList<>();
        for (Attendee attendee : attendees) {
            if (isListed(attendee) && matches(attendee)) {
                people.add(new AttendeeAdapterItem(getPersonViewType(), attendee));
            }
        }
        // Example: a search with no match shows the leading rows followed by a single empty row.
        if (people.isEmpty()) {
            rows.add(new AttendeeAdapterItem(AttendeeAdapterItem.VIEW_TYPE_EMPTY, null));
        }
        rows.addAll(people);
        super.setAllItems(rows);
    }

    private boolean matches(Attendee attendee) {
        // A case-insensitive substring test against the display name with the query trimmed; for
        // example, the query " ann " matches Joanna.
        if (!TextUtils.isEmpty(query)
                && !getName(attendee).toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()).trim())) {
            return false;
        }
        // One shared interest is enough: ids 3 and 8 let through anyone whose interests include 3
        // or 8, and an attendee with no interests is left out.
        if (interestIds == null || interestIds.length == 0) {
            return true;
        }
        for (int interestId : interestIds) {
            if (attendee.getInterests() != null && attendee.getInterests().contains(interestId)) {
                return true;
            }
        }
        return false;
    }

    private String getName(User user) {
        return UserUtil.getName(context, user.getFirstName(), user.getLastName());
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the rows give -1.
        return position >= 0 && position < items.size() ? items.get(position).getViewType() : -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every type other than the empty row inflates the attendee row layout.
        if (viewType == AttendeeAdapterItem.VIEW_TYPE_EMPTY) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.view_attendees_empty, parent, false)) {
            };
        }
        return new ViewHolderUser(inflater.inflate(R.layout.view_attendee_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AttendeeAdapterItem item = items.get(position);
        if (item.getViewType() == AttendeeAdapterItem.VIEW_TYPE_EMPTY) {
            bindEmptyView(holder.itemView.findViewById(R.id.emptyText), holder.itemView.findViewById(R.id.emptyAction));
        } else if (holder.itemView instanceof AttendeeItemWithActionsView) {
            AttendeeItemWithActionsView row = (AttendeeItemWithActionsView) holder.itemView;
            Attendee attendee = item.getAttendee();
            row.setConnectionMethod(getConnectionMethod());
            row.setItem(attendee);
            // The click listener is set on every bind, so a recycled row opens the attendee it
            // shows now.
            row.setOnClickListener(view -> onUserClickedCallback.onUserClicked(attendee));
        }
    }

    /**
     * Letter headers over the first person of each initial.
     */
    public RecyclerView.ItemDecoration getHeaderDecor() {
        return new HeaderDecoration();
    }

    /**
     * Rows without an attendee and positions off the list have no section, so the first person
     * after them always starts one; a blank name goes under the # sign.
     */
    private String getSection(int position) {
        if (position < 0 || position >= items.size() || items.get(position).getAttendee() == null) {
            return null;
        }
        String name = getName(items.get(position).getAttendee()).trim();
        return name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    private class HeaderDecoration extends RecyclerView.ItemDecoration {
        /**
         * Sizes are converted from dp once for each decoration.
         */
        private final int height = DimensionUtil.dpToPx(context, 28f);
        private final int padding = DimensionUtil.dpToPx(context, 16f);
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        HeaderDecoration() {
            paint.setTextSize(DimensionUtil.dpToPx(context, 14f));
            paint.setColor(ContextCompat.getColor(context, R.color.list_header_text));
        }

        private boolean startsSection(int position) {
            String section = getSection(position);
            // Example: the rows Alex, Anna and Ben get headers over Alex and Ben only.
            return section != null && !section.equals(getSection(position - 1));
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            // The header space is a top offset on the row; a view with no adapter position gives
            // -1, which has no section and so gets no space.
            outRect.set(0, startsSection(parent.getChildAdapterPosition(view)) ? height : 0, 0, 0);
        }

        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (startsSection(position)) {
                    // The letter is drawn inside that offset at the left padding, with its
                    // baseline a third of the header height above the row's top.
                    canvas.drawText(getSection(position), padding, child.getTop() - height / 3f, paint);
                }
            }
        }
    }
}
