/*
 * Review tag picker that places the labels of one of two string arrays into up to nine TagView
 * slots and tracks which tags the user toggles. setup picks the label array and six matching
 * resource-id strings by comment type, inserts null row breaks into the label list, then binds
 * each non-null label to a slot. Tags get 1-based ids in label order; each TagView reports clicks
 * to onTagSelection, which toggles the id in selectedTags, and getSelectedTagResourceIds maps
 * those ids to resource-id strings.
 */
package com.lorvalia.user.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.lorvalia.user.R;
import com.lorvalia.user.callbacks.TagSelectionCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagGroupLayout extends LinearLayout implements TagSelectionCallback {

    /**
     * Labels with null break markers; a label's index in this list is its slot in tagIds.
     */
    private List<String> parsedTagLabels = new ArrayList<>();
    /**
     * 1-based tag ids in the order they were selected, with no duplicates.
     */
    private List<Integer> selectedTags = new ArrayList<>();
    private String[] tagLabels;
    private String[] tagResourceIds;
    private Context context;

    public TagGroupLayout(Context context) {
        super(context);
        this.context = context;
    }

    public TagGroupLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TagGroupLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setup(CommentType type) {
        if(type == CommentType.COMPLIMENT) {
            this.tagLabels = context.getResources().getStringArray(R.array.tags_group_1);
        } else {
            this.tagLabels = context.getResources().getStringArray(R.array.tags_group_2);
        }
        updateTagResourceIds(type);
        parseTagLabels();
        setupTagViews();
    }

    /**
     * Id n maps to tagResourceIds[n - 1]: with COMPLIMENT, tag 2 gives review_group_1_tag_2. Ids
     * must lie from 1 to 6.
     */
    public List<String> getSelectedTagResourceIds() {
        List<String> tagResourceIds = new ArrayList<>();
        for(Integer selectedTag : selectedTags) {
            tagResourceIds.add(this.tagResourceIds[selectedTag - 1]);
        }
        return tagResourceIds;
    }

    private boolean isTagSelected(int tagId) {
        boolean isTagSelected = false;
        for(Integer selectedTag : selectedTags) {
              if(selectedTag == tagId) isTagSelected = true;
        }
        return isTagSelected;
    }

    private void removeSelectedTag(int tagId) {
        Iterator<Integer> iterator = selectedTags.iterator();
        while (iterator.hasNext()) {
            // Integer unboxes for ==, so values compare numerically; only the first match is
            // removed.
            if(iterator.next() == tagId) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Adds a null before a label once the running length including it reaches 35, then restarts
     * the count at zero. Lengths 12, 15 and 10 give running totals 12, 27 and 37, so the list
     * becomes a, b, null, c.
     */
    private void parseTagLabels() {
        int characterCounter = 0;
        for(String tagLabel : tagLabels) {
            characterCounter += tagLabel.length();
            if(characterCounter >= 35) {
                parsedTagLabels.add(null);
                parsedTagLabels.add(tagLabel);
                characterCounter = 0;
            } else {
                parsedTagLabels.add(tagLabel);
            }
        }
    }

    private void updateTagResourceIds(CommentType commentType) {
        if(commentType == CommentType.COMPLIMENT) {
            tagResourceIds = new String[]{
                    "review_group_1_tag_1",
                    "review_group_1_tag_2",
                    "review_group_1_tag_3",
                    "review_group_1_tag_4",
                    "review_group_1_tag_5",
                    "review_group_1_tag_6"
            };
        } else {
            tagResourceIds = new String[]{
                    "review_group_2_tag_1",
                    "review_group_2_tag_2",
                    "review_group_2_tag_3",
                    "review_group_2_tag_4",
                    "review_group_2_tag_5",
                    "review_group_2_tag_6"
            };
        }
    }

    /**
     * Called by each TagView click with its tag id; a second click on the same tag removes it.
     */
    @Override
    public void onTagSelection(int tagId) {
        if(isTagSelected(tagId)) {
            removeSelectedTag(tagId);
        } else {
            selectedTags.add(tagId);
        }
    }

    /**
     * tagNumber counts the null markers while tagIterator counts only labels. For a, b, null, c
     * the ids are 1, 2, 3 but c sits in tag_4; the extra row is shown once a label lands past
     * index 6, in tag_8 or tag_9.
     */
    private void setupTagViews() {
        LinearLayout extraRow = findViewById(R.id.tag_extra_line);
        int tagIterator = 0;
        int[] tagIds = new int[]{R.id.tag_1, R.id.tag_2, R.id.tag_3, R.id.tag_4, R.id.tag_5, R.id.tag_6, R.id.tag_7, R.id.tag_8, R.id.tag_9};

        for (String tagLabel : parsedTagLabels) {
            if (tagLabel != null) {
                tagIterator++;
                int tagNumber = parsedTagLabels.indexOf(tagLabel);
                if (tagNumber > 6 && extraRow.getVisibility() == GONE) extraRow.setVisibility(VISIBLE);

                TagView tagView = findViewById(tagIds[tagNumber]);
                tagView.setTagId(tagIterator);
                tagView.setText(tagLabel);
                tagView.setClickListener(this);
                tagView.setVisibility(VISIBLE);
            }
        }
    }

    public enum CommentType {
        COMPLIMENT, IMPROVEMENT
    }
}
