/*
 * Feeds an expandable list of one route's stops, grouped by suburb. The constructor splits the
 * given stop list into runs of consecutive stops that share a suburb, and every group and child
 * lookup reads those runs rather than the raw list. Each stop row shows the stop number and name,
 * points of interest, connection, easy-access, zone and favourite icons, and a line segment in the
 * route's colour that marks the first and last stops of the whole route. Tapping a row opens the
 * stop screen in a tab. positionOf converts a stop into its flat list position, with group headers
 * counted.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.favourites.FavouriteStore;

import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.RouteStopsBySuburb;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.RoutesActivity;
import com.garlenix.tramtracker.ui.StopActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class StopListAdapter extends BaseExpandableListAdapter {
    /**
     * Holds a stop row's views; it is stored in the row's tag so a recycled row skips the view
     * lookups.
     */
    static class ChildViewHolder {
        TextView nameText;
        TextView poiText;
        ImageView freeZoneIcon;
        ImageView zone2Icon;
        ImageView trainIcon;
        ImageView tramIcon;
        ImageView busIcon;
        ImageView easyAccessIcon;
        ImageView colourIcon;
        ImageView stopIcon;
        ImageView zoneIcon;
        ImageView ftzIcon;
        ImageView favouriteIcon;
        
    }

    static class GroupViewHolder {
        TextView suburbText;
    }

    private RoutesActivity activity;

    private Route route;
    /**
     * Stops in the order given; grouping and the start and end line segments depend on this order.
     */
    private ArrayList stops;
    /**
     * One RouteStopsBySuburb per run of consecutive same-suburb stops, filled by
     * groupStopsBySuburb from the constructor.
     */
    private ArrayList suburbGroups;
    int selectedGroup = 0;

    /**
     * Queried by tracker ID on every child bind to show or hide the favourite icon.
     */
    private final FavouriteStore favouriteStops;

    public StopListAdapter(RoutesActivity context, Route route, ArrayList stops) {
        activity = context;
        this.route = route;
        this.stops = stops;
        suburbGroups = new ArrayList();
        groupStopsBySuburb();

        favouriteStops = new FavouriteStore(activity);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Positions index into a suburb group's own stop list, not into the stops field.
     */
    private Stop getStop(int groupPosition, int childPosition) {
        return (Stop) ((RouteStopsBySuburb) getGroup(groupPosition)).getStops().get(childPosition);
    }

    private String formatStopTitle(Stop stop) {
    	String title = "";

    	title = title.concat(String.valueOf(stop.getStopNumber()));
    	title = title.concat(": ");

    	// A null name is replaced on the Stop itself with a fixed string, so the stop keeps that
    	// value after this call.
    	if (stop.getStopName() == null) {
    		stop.setStopName("abc");
    	}
    	title = title.concat(stop.getStopName());

    	return title;
    }

    private void openStop(Stop stop) {
    	Intent BaseIntent = new Intent(activity, StopActivity.class);
    	// When coming from favourites, the intent is rebuilt on tab group 2 and shown in tab 1;
    	// otherwise it goes to tab 2 with the activity as context.
    	int tab = 2;

    	// load up the tab view if the from favourites flag is set
    	if (activity.fromFavourites) {
    		ActivityGroup group = TramTrackerMainActivity.getInstance().prepareTabGroup(2);
    		BaseIntent = new Intent(group, StopActivity.class);
    		tab = 1;
    	}

    	BaseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	BaseIntent.putExtra("stop_info", stop);
    	// The "reverse_stop_info" extra is whatever the activity finds for the same stop number.
    	BaseIntent.putExtra("reverse_stop_info", activity.findStopByNumber(stop.getStopNumber()));
    	BaseIntent.putExtra("from_fav", activity.fromFavourites);
    	TramTrackerMainActivity.getInstance().showInTab(tab, activity.getResources().getString(ResourceIds.StringIds.stopScreenTitle), BaseIntent);
    }

    /**
     * Sets the route line icon in the route's colour; position 0 is the first
     * stop of the route, 2 the last one and anything else a stop in between.
     */
    private void setColourIcon(ImageView imageView, String routeColour, int position) {
    	// A null colour falls through to the gray icons, as any unrecognised name does; matching
    	// ignores case.
    	if (routeColour == null) {
    		routeColour = "GRAY";
    	}

        int iconId = 0;

        if (routeColour.equalsIgnoreCase("GREEN")) {
            if (position == 0) {
                iconId = ResourceIds.DrawableIds.greenLineStart;
            } else if (position == 2) {
                iconId = ResourceIds.DrawableIds.greenLineEnd;
            } else {
                iconId = ResourceIds.DrawableIds.greenLineMiddle;
            }
        } else if (routeColour.equalsIgnoreCase("CYAN")) {
            if (position == 0) {
                iconId = ResourceIds.DrawableIds.cyanLineStart;
            } else if (position == 2) {
                iconId = ResourceIds.DrawableIds.cyanLineEnd;
            } else {
                iconId = ResourceIds.DrawableIds.cyanLineMiddle;
            }
        } else if (routeColour.equalsIgnoreCase("YELLOW")) {
            if (position == 0) {
                iconId = ResourceIds.DrawableIds.yellowLineStart;
            } else if (position == 2) {
                iconId = ResourceIds.DrawableIds.yellowLineEnd;
            } else {
                iconId = ResourceIds.DrawableIds.yellowLineMiddle;
            }
        } else if (routeColour.equalsIgnoreCase("PINK")) {
        	if (position == 0) {
        		iconId = ResourceIds.DrawableIds.pinkLineStart;
        	} else if (position == 2) {
        		iconId = ResourceIds.DrawableIds.pinkLineEnd;
        	} else {
        		iconId = ResourceIds.DrawableIds.pinkLineMiddle;
        	}
        } else if (routeColour.equalsIgnoreCase("ORANGE")) {
        	if (position == 0) {
        		iconId = ResourceIds.DrawableIds.orangeLineStart;
        	} else if (position == 2) {
        		iconId = ResourceIds.DrawableIds.orangeLineEnd;
        	} else {
        		iconId = ResourceIds.DrawableIds.orangeLineMiddle;
        	}

        } else if (routeColour.equalsIgnoreCase("TEAL")) {
            if (position == 0) {
                iconId = ResourceIds.DrawableIds.tealLineStart;
            } else if (position == 2) {
                iconId = ResourceIds.DrawableIds.tealLineEnd;
            } else {
                iconId = ResourceIds.DrawableIds.tealLineMiddle;
            }
        } else {
            if (position == 0) {
                iconId = ResourceIds.DrawableIds.grayLineStart;
            } else if (position == 2) {
                iconId = ResourceIds.DrawableIds.grayLineEnd;
            } else {
                iconId = ResourceIds.DrawableIds.grayLineMiddle;
            }
        }

        imageView.setImageResource(iconId);
    }

    /**
     * Walks the stops in order and compares each stop's suburb, ignoring case, with that of the
     * last group. A mismatch, or an empty group list, starts a new group, so a suburb that
     * reappears after another one gets a second group; for example, A, A, B, A gives three groups.
     * The list is appended to without being cleared, and the constructor calls this once on an
     * empty list.
     */
    public void groupStopsBySuburb() {
        Iterator iter = stops.iterator();

        RouteStopsBySuburb groupedList = null;
        while (iter.hasNext()) {
            Stop stop = (Stop) iter.next();
            if (suburbGroups.size() >= 1) {
                groupedList = (RouteStopsBySuburb) suburbGroups
                        .get(suburbGroups.size() - 1);

                // check if this belongs to the current group or if it belongs to a new group
                if (!groupedList.getSuburb().equalsIgnoreCase(stop.getSuburb())) {
                    groupedList = new RouteStopsBySuburb();
                    suburbGroups.add(groupedList);
                }
            } else {
                groupedList = new RouteStopsBySuburb();
                suburbGroups.add(groupedList);
            }

            // Set for every stop, so a group's label takes the casing of its last stop.
            groupedList.setSuburb(stop.getSuburb());
            groupedList.addStop(stop);
        }
    }

    /**
     * Finds the stop in the suburb groups and calculates its
     * position in the expanded list, counting group headers.
     * 
     * @param stop the stop which needs to be moved to
     * @return the exact position
     */
    public int positionOf(Stop stop) {
        // Each group before the match adds its stop count plus 1 for its header. The matching
        // group adds the stop's index plus 1, then 1 more. For example, with groups of 3 and 4
        // stops and the stop at index 1 of the second group: 3 + 1 = 4, then 4 + 2 + 1 = 7. A stop
        // found in no group gives the total number of stops plus the number of groups.
        int position = 0;

        for (int i = 0; i < suburbGroups.size(); i++) {
            if (((RouteStopsBySuburb) suburbGroups.get(i)).getStops().contains(stop)) {
                position += ((RouteStopsBySuburb) suburbGroups.get(i)).getStops().indexOf(stop) + 1;
                position += 1;
                break;
            }

            position += ((RouteStopsBySuburb) suburbGroups.get(i)).getStops().size();

            position += 1;
        }

        return position;
    }

    public ArrayList getSuburbStops(int groupPosition) {
    	return ((RouteStopsBySuburb) suburbGroups.get(groupPosition)).getStops();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getStop(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids stay distinct only while each group holds fewer than 100 stops; for example, group 2
        // child 5 gives 205.
        return (groupPosition * 100) + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        final ChildViewHolder holder;


        if ( convertView == null ) {
            LayoutInflater inflator = activity.getLayoutInflater();
            view = inflator.inflate(ResourceIds.LayoutIds.routeStopItem, parent, false);

            holder = new ChildViewHolder();

            holder.nameText = (TextView) view.findViewById(ResourceIds.ViewIds.stopNameText);
            holder.poiText = (TextView) view.findViewById(ResourceIds.ViewIds.pointsOfInterestText);
            holder.freeZoneIcon = (ImageView) view.findViewById(ResourceIds.ViewIds.freeZoneIcon);
            holder.zone2Icon = (ImageView) view.findViewById(ResourceIds.ViewIds.zone2Icon);
            holder.trainIcon = (ImageView) view.findViewById(ResourceIds.ViewIds.connectingTrainsIcon);
            holder.tramIcon = (ImageView) view.findViewById(ResourceIds.ViewIds.connectingTramsIcon);
            holder.busIcon = (ImageView) view.findViewById(ResourceIds.ViewIds.connectingBusesIcon);
            holder.easyAccessIcon = (ImageView) view.findViewById(ResourceIds.ViewIds.easyAccessIcon);
            holder.colourIcon = (ImageView) view.findViewById(ResourceIds.ViewIds.routeColourIcon);
            holder.stopIcon = (ImageView) view.findViewById(ResourceIds.ViewIds.stopIcon);
            holder.favouriteIcon = (ImageView) view.findViewById(ResourceIds.ViewIds.favouriteIcon);
            holder.zoneIcon = (ImageView) view.findViewById(ResourceIds.ViewIds.zoneIcon);
            holder.ftzIcon = (ImageView) view.findViewById(ResourceIds.ViewIds.ftzIcon);

    		view.setTag(holder);
        } else {
        	holder = (ChildViewHolder) view.getTag();
        }

    	Stop stop = (Stop) getChild(groupPosition, childPosition);

        // An image id of 0 means no image. INVISIBLE keeps the icon's space in the row, unlike
        // GONE.
        if (stop.getFtzImageId() == 0) {
        	holder.ftzIcon.setVisibility(View.INVISIBLE);
        } else {
        	holder.ftzIcon.setVisibility(View.VISIBLE);
        	holder.ftzIcon.setImageResource(stop.getFtzImageId());
        	holder.ftzIcon.setBackgroundColor(Color.TRANSPARENT);
        }

        // The default value 1 draws the middle segment. The last child of the last group gets the
        // end segment, and this is checked first, so a route with a single stop shows the end
        // segment. The first child of the first group gets the start segment.
        int iconPosition = 1;
        if (isLastChild && groupPosition == suburbGroups.size() - 1) {
    		iconPosition = 2;
    	} else if (groupPosition == 0 && childPosition == 0) {
    		iconPosition = 0;
    	}

    	setColourIcon(holder.colourIcon, route.getColour(), iconPosition);

    	// Every icon's visibility is set in both branches, because a recycled row otherwise keeps
    	// whatever the previous stop set.
    	if (favouriteStops.isFavourite(stop.getTrackerID())) {
    		holder.favouriteIcon.setVisibility(View.VISIBLE);
    	} else {
    		holder.favouriteIcon.setVisibility(View.GONE);
    	}

    	holder.nameText.setText(formatStopTitle(stop));

    	if (stop.getPointsOfInterest() == null) {
    		holder.poiText.setVisibility(View.GONE);
    	} else {
    		// A space is added after each comma; for example, "Museum,Park" becomes "Museum,
    		// Park".
    		holder.poiText.setText(stop.getPointsOfInterest().replace(",", ", "));
    		holder.poiText.setVisibility(View.VISIBLE);
    	}

    	// Each connection icon shows only when its string is non-null and non-blank after
    	// trimming.
    	if (stop.getConnectingTrains() != null) {
    		if (!stop.getConnectingTrains().trim().equalsIgnoreCase("")) {
    			holder.trainIcon.setVisibility(View.VISIBLE);
    		} else {
    			holder.trainIcon.setVisibility(View.INVISIBLE);
    		}
    	} else {
    		holder.trainIcon.setVisibility(View.INVISIBLE);
    	}

    	if (stop.getConnectingTrams() != null) {
    		if (!stop.getConnectingTrams().trim().equalsIgnoreCase("")) {
    			holder.tramIcon.setVisibility(View.VISIBLE);
    		} else {
    			holder.tramIcon.setVisibility(View.INVISIBLE);
    		}
    	} else {
    		holder.tramIcon.setVisibility(View.INVISIBLE);
    	}

    	if (stop.getConnectingBuses() != null) {
    		if (!stop.getConnectingBuses().trim().equalsIgnoreCase("")) {
    			holder.busIcon.setVisibility(View.VISIBLE);
    		} else {
    			holder.busIcon.setVisibility(View.INVISIBLE);
    		}
    	} else {
    		holder.busIcon.setVisibility(View.INVISIBLE);
    	}

    	if (stop.isEasyAccessStop()) {
    		holder.easyAccessIcon.setVisibility(View.VISIBLE);
    	} else {
    		holder.easyAccessIcon.setVisibility(View.INVISIBLE);
    	}

    	// Free-zone stops show the free-zone and zone icons and hide the zone 2 icon.
    	if (stop.IsInFreeZone()) {
    		holder.freeZoneIcon.setVisibility(View.VISIBLE);
    		holder.zone2Icon.setVisibility(View.INVISIBLE);
    		holder.zoneIcon.setVisibility(View.VISIBLE);
    	} else {
            // A null zone, or the literal text "null", is treated as zone 1 and written back to
            // the stop.
            if (stop.getZone() == null || stop.getZone().equalsIgnoreCase("null")) {
                stop.setZone("1");
            }

            // A zone containing "1" but not "2" hides all three icons. Any zone containing "2",
            // such as "1,2", shows only the zone 2 icon.
            if (stop.getZone().contains("1") && !stop.getZone().contains("2")) {
        		holder.freeZoneIcon.setVisibility(View.INVISIBLE);
        		holder.zone2Icon.setVisibility(View.INVISIBLE);
        		holder.zoneIcon.setVisibility(View.INVISIBLE);
        	} else if (stop.getZone().contains("2")) {
        		holder.freeZoneIcon.setVisibility(View.INVISIBLE);
        		holder.zone2Icon.setVisibility(View.VISIBLE);
        		holder.zoneIcon.setVisibility(View.INVISIBLE);
        	}
    	}

    	holder.stopIcon.setVisibility(View.VISIBLE);

        // The listener is reattached on every bind, so a recycled row opens the stop it currently
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	TramTrackerMainActivity.getInstance().announceForAccessibility(formatStopTitle(stop));
                openStop(stop);
            }
        });

        // Marks the row pressed and returns false, so the click listener still fires.
        view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setPressed(true);
				return false;
			}
		});

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getSuburbStops(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return suburbGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return suburbGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
    	View view = convertView;
        final GroupViewHolder holder;

        // Group rows reuse convertView and its tagged holder, so only the suburb text changes per
        // bind.
        if ( convertView == null ) {
            LayoutInflater inflator = activity.getLayoutInflater();
            view = inflator.inflate(ResourceIds.LayoutIds.routeStopGroup, parent, false);

            holder = new GroupViewHolder();
            holder.suburbText = (TextView) view
                    .findViewById(ResourceIds.ViewIds.groupTitleText);

            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        RouteStopsBySuburb group = (RouteStopsBySuburb) getGroup(groupPosition);

        holder.suburbText.setText(group.getSuburb());

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
