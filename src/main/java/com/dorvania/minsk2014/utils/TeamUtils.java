/*
 * Defines a fixed set of sixteen teams, each built from an id string, a name string resource and
 * two drawable resources, and indexes them by id in a static map. getTeam looks a team up by id
 * and getTeams returns all teams sorted by their localized names. Both read the same map, which is
 * filled once when the class loads and is not changed afterwards by code here.
 */
package com.dorvania.minsk2014.utils;

import android.content.Context;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.entity.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamUtils {

    /**
     * These ids are the keys of sTeamMap, so getTeam finds a team only when given one of these
     * exact lower-case strings; case and surrounding spaces matter.
     */
    public static final String ID_SWEDEN = "swe";
    public static final String ID_CZECH = "cze";
    public static final String ID_CANADA = "can";
    public static final String ID_SLOVAKIA = "svk";
    public static final String ID_NORWAY = "nor";
    public static final String ID_DENMARK = "den";
    public static final String ID_FRANCE = "fra";
    public static final String ID_ITALY = "ita";
    public static final String ID_FINLAND = "fin";
    public static final String ID_RUSSIA = "rus";
    public static final String ID_USA = "usa";
    public static final String ID_SWITZERLAND = "swi";
    public static final String ID_GERMANY = "ger";
    public static final String ID_LATVIA = "lat";
    public static final String ID_BELARUS = "bel";
    public static final String ID_KAZAKHSTAN = "kaz";

    /**
     * Each team pairs its id with the name string that getTeams sorts by, followed by a logo
     * drawable and a shirt drawable.
     */
    public static Team SWEDEN = new Team(
            ID_SWEDEN,
            R.string.team_sweden,
            R.drawable.logo_sweden,
            R.drawable.tshirt_sweden
    );

    public static Team CZECH = new Team(
            ID_CZECH,
            R.string.team_czech,
            R.drawable.logo_czech,
            R.drawable.tshirt_chez
    );


    public static Team CANADA = new Team(
            ID_CANADA,
            R.string.team_canada,
            R.drawable.logo_canada,
            R.drawable.tshirt_canada
    );

    public static Team SLOVAKIA = new Team(
            ID_SLOVAKIA,
            R.string.team_slovakia,
            R.drawable.logo_slovakia,
            R.drawable.tshirt_slovakia
    );

    public static Team NORWAY = new Team(
            ID_NORWAY,
            R.string.team_norway,
            R.drawable.logo_norway,
            R.drawable.tshirt_norway
    );

    public static Team DENMARK = new Team(
            ID_DENMARK,
            R.string.team_denmark,
            R.drawable.logo_denmark,
            R.drawable.tshirt_denmark
    );

    public static Team FRANCE = new Team(
            ID_FRANCE,
            R.string.team_france,
            R.drawable.logo_france,
            R.drawable.tshirt_france
    );

    public static Team ITALY = new Team(
            ID_ITALY,
            R.string.team_italy,
            R.drawable.logo_italy,
            R.drawable.tshirt_italy
    );

    public static Team FINLAND = new Team(
            ID_FINLAND,
            R.string.team_finland,
            R.drawable.logo_finland,
            R.drawable.tshirt_finland
    );

    public static Team RUSSIA = new Team(
            ID_RUSSIA,
            R.string.team_russia,
            R.drawable.logo_russia,
            R.drawable.tshirt_russia
    );

    public static Team USA = new Team(
            ID_USA,
            R.string.team_usa,
            R.drawable.logo_usa,
            R.drawable.tshirt_usa
    );

    public static Team SWITZERLAND = new Team(
            ID_SWITZERLAND,
            R.string.team_switzerland,
            R.drawable.logo_switzerland,
            R.drawable.tshirt_swissland
    );

    public static Team GERMANY = new Team(
            ID_GERMANY,
            R.string.team_germany,
            R.drawable.logo_germany,
            R.drawable.tshirt_germany
    );

    public static Team LATVIA = new Team(
            ID_LATVIA,
            R.string.team_latvia,
            R.drawable.logo_latvia,
            R.drawable.tshirt_latviya
    );

    public static Team BELARUS = new Team(
            ID_BELARUS,
            R.string.team_belarus,
            R.drawable.logo_belarus,
            R.drawable.tshirt_belarus
    );

    public static Team KAZAKHSTAN = new Team(
            ID_KAZAKHSTAN,
            R.string.team_kazakhstan,
            R.drawable.logo_kazakhstan,
            R.drawable.tshirt_kazahstan
    );

    /**
     * Filled by the static block below, which must stay after the team fields: static initializers
     * run in source order, so a block placed earlier would store null for every team.
     */
    private static Map<String, Team> sTeamMap;

    static {
        sTeamMap = new HashMap<String, Team>(16);
        sTeamMap.put(ID_SWEDEN, SWEDEN);
        sTeamMap.put(ID_CZECH, CZECH);
        sTeamMap.put(ID_CANADA, CANADA);
        sTeamMap.put(ID_SLOVAKIA, SLOVAKIA);
        sTeamMap.put(ID_NORWAY, NORWAY);
        sTeamMap.put(ID_DENMARK, DENMARK);
        sTeamMap.put(ID_FRANCE, FRANCE);
        sTeamMap.put(ID_ITALY, ITALY);
        sTeamMap.put(ID_FINLAND, FINLAND);
        sTeamMap.put(ID_RUSSIA, RUSSIA);
        sTeamMap.put(ID_USA, USA);
        sTeamMap.put(ID_SWITZERLAND, SWITZERLAND);
        sTeamMap.put(ID_GERMANY, GERMANY);
        sTeamMap.put(ID_LATVIA, LATVIA);
        sTeamMap.put(ID_BELARUS, BELARUS);
        sTeamMap.put(ID_KAZAKHSTAN, KAZAKHSTAN);
    }

    /**
     * Returns null for any id that is not one of the sixteen constants, null itself included.
     */
    public static Team getTeam(String id) {
        return sTeamMap.get(id);
    }

    public static List<Team> getTeams(final Context context) {
        // Copies the map's values into a new list, so sorting never disturbs the map and callers
        // may change the returned list freely.
        List<Team> list = new ArrayList<Team>(sTeamMap.values());
        Collections.sort(list, new Comparator<Team>() {
            @Override
            public int compare(Team lhs, Team rhs) {
                // Names are resolved in the current locale on every comparison and compared with
                // String.compareTo, which orders by character code rather than by locale
                // collation, so for example an uppercase initial sorts before any lowercase one.
                return context.getString(lhs.nameId).compareTo(context.getString(rhs.nameId));
            }
        });
        return list;
    }
}
