// Part of the backend stand-in (stubs/server): the challenge portal (REST under
// /IxsanexPortal/api/, bearer = the app backend's session token).
package ixsanex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Members whose email domain belongs to an organisation (seed.json) are its participants and
 * may join its open challenges. A challenge is scheduled (SCH) before its first day, ongoing
 * (ONG) until its last and completed (CMP) after. Progress is worked out from the members' synced
 * data over the challenge's days up to today: day totals of steps (daily fitness records) or
 * intensity minutes (moderate plus vigorous minutes of the workouts of that day); ranks follow the
 * metric of the challenge's activity type, as ChallengeJsonHelper reads them. A member's
 * invitation to a team challenge names the team with the fewest active members when it is listed,
 * and joining puts the member in the team their latest invitation named (the app sends only the
 * challenge's ID, and keeps that team); without an invitation, in the smallest team. A
 * challenge's progress (leaderBoard/challengeProgress) lists every participant and team. Replies carry
 * StatusCode {Code, Message}: 0 OK, 2 not found, 3 not a participant, 4 cannot join, 5 not
 * joined, 12 session expired, 9802 participant suspended.
 */
final class ChallengePortal {

    private static final String PREFIX = "/IxsanexPortal/api/";

    private final Store store;
    private final Catalogue catalogue;

    ChallengePortal(Store store, Catalogue catalogue) {
        this.store = store;
        this.catalogue = catalogue;
    }

    private static JsonObject status(String code, String message) {
        JsonObject s = new JsonObject();
        s.addProperty("Code", code);
        s.addProperty("Message", message);
        JsonObject reply = new JsonObject();
        reply.add("StatusCode", s);
        return reply;
    }

    void handle(Http http) throws IOException {
        if (!http.path.startsWith(PREFIX)) {
            http.sendJson(404, status("2", "Not found"));
            return;
        }
        String[] parts = http.path.substring(PREFIX.length()).split("/");
        Store.Account a = member(http.bearer());
        if (a == null) {
            http.sendJson(200, status("12", "Session expired"));
            return;
        }
        JsonObject org = catalogue.organisationOf(a.email);
        if (org == null) {
            if (parts[0].equals("challenge") && parts.length > 1 && parts[1].equals("findByStatus")) {
                JsonObject reply = status("0", "OK");
                reply.add("Challenges", new JsonArray());
                http.sendJson(200, reply);
            } else {
                http.sendJson(200, status("3", "The member is not a participant of any organisation"));
            }
            return;
        }
        Store.Participant p = participant(a, org);
        if (p.suspended) {
            http.sendJson(200, status("9802", "The participant is suspended"));
            return;
        }
        JsonObject reply;
        if (parts[0].equals("userParticipant")) {
            reply = status("0", "OK");
            reply.add("Participant", participantJson(p));
        } else if (parts[0].equals("challenge") && parts.length == 2 && http.method.equals("POST")
                && (parts[1].equals("join") || parts[1].equals("leave"))) {
            JsonObject body = http.bodyJson();
            int id = body != null && body.has("challengeID") ? body.get("challengeID").getAsInt() : -1;
            reply = parts[1].equals("join") ? join(p, id) : leave(p, id);
        } else if (parts[0].equals("challenge") && parts.length == 2 && parts[1].equals("findByStatus")) {
            reply = findByStatus(p, http.query.get("joinStatus"));
        } else if (parts[0].equals("challenge") && parts.length == 2) {
            reply = challengeDetail(p, parts[1]);
        } else if (parts[0].equals("leaderBoard") && parts.length == 3 && parts[1].equals("challengeProgress")) {
            reply = ownProgress(p, parts[2]);
        } else if (parts[0].equals("leaderBoard") && parts.length == 2 && parts[1].equals("team")) {
            reply = team(p, http.query.get("challengeId"), http.query.get("TeamId"));
        } else if (parts[0].equals("leaderBoard") && parts.length == 2) {
            reply = challengeDetail(p, parts[1]);
        } else {
            reply = status("2", "Not found");
        }
        http.sendJson(200, reply);
    }

    private Store.Account member(String token) {
        Store.Session s = token == null ? null : store.sessions.get(token);
        if (s == null || Store.now() - s.lastUsed > catalogue.integer("sessionDays") * 24L * 3600L * 1000L) {
            return null;
        }
        s.lastUsed = Store.now();
        return store.account(s.userID);
    }

    private Store.Participant participant(Store.Account a, JsonObject org) {
        Store.Participant p = store.participantsByUser.get(Integer.toString(a.userID));
        if (p == null) {
            p = new Store.Participant();
            p.id = store.newID();
            p.userID = a.userID;
            p.serviceID = org.get("serviceID").getAsInt();
            store.participantsByUser.put(Integer.toString(a.userID), p);
        }
        return p;
    }

    private JsonObject participantJson(Store.Participant p) {
        Store.Account a = store.account(p.userID);
        JsonObject org = catalogue.organisation(p.serviceID);
        JsonObject o = new JsonObject();
        o.addProperty("ID", p.id);
        o.addProperty("IxsanexUserID", p.userID);
        o.addProperty("Name", a.appUser.has("userName") ? a.appUser.get("userName").getAsString() : a.email);
        o.addProperty("HierarchicalOrgDesc", org == null ? "" : MainBackend.string(org, "hierarchy"));
        if (a.appUser.has("gender")) {
            o.add("Gender", a.appUser.get("gender"));
        }
        String birth = MainBackend.string(a.appUser, "birthDate");
        if (birth != null && birth.length() >= 10) {
            o.addProperty("Birthdate", birth);
        }
        o.addProperty("Status", p.suspended ? "S" : "A");
        return o;
    }

    // region challenges

    private String state(JsonObject c) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        if (today.isBefore(catalogue.challengeStart(c))) {
            return "SCH";
        }
        return today.isAfter(catalogue.challengeEnd(c)) ? "CMP" : "ONG";
    }

    private Map<String, Store.Entry> entries(int challengeID) {
        Map<String, Store.Entry> map = store.entries.get(Integer.toString(challengeID));
        if (map == null) {
            map = new LinkedHashMap<>();
            store.entries.put(Integer.toString(challengeID), map);
        }
        return map;
    }

    private List<Store.Entry> active(int challengeID) {
        List<Store.Entry> list = new ArrayList<>();
        for (Store.Entry e : entries(challengeID).values()) {
            if ("A".equals(e.status)) {
                list.add(e);
            }
        }
        return list;
    }

    private boolean isTeam(JsonObject c) {
        return "TEA".equals(MainBackend.string(c, "participantType"));
    }

    private JsonObject challengeJson(JsonObject c) {
        int id = c.get("id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("ID", id);
        o.add("ServiceID", c.get("serviceID"));
        o.add("Name", c.get("name"));
        o.add("Description", c.get("description"));
        o.add("Type", c.get("type"));
        o.add("JoinMethod", c.get("joinMethod"));
        o.add("ParticipantType", c.get("participantType"));
        o.add("ActivityType", c.get("activityType"));
        o.addProperty("Status", state(c));
        o.add("PrizeDesc", c.get("prize"));
        o.addProperty("Deleted", false);
        o.addProperty("StartAt", Dates.iso(catalogue.challengeStart(c)));
        o.addProperty("EndAt", Dates.iso(catalogue.challengeEnd(c)).substring(0, 11) + "23:59:59+0000");
        o.addProperty("FinalLeaderboadDate", Dates.iso(catalogue.challengeEnd(c).plusDays(1)));
        o.addProperty("MultipleTimezone", false);
        o.addProperty("ParticipantNo", active(id).size());
        if (isTeam(c)) {
            o.addProperty("TeamNo", c.getAsJsonArray("teams").size());
        }
        o.add("ActivityTarget", c.get("activityTarget"));
        o.add("NumberOfTimes", c.get("numberOfTimes"));
        o.add("PictureType", c.get("pictureType"));
        JsonObject activity = new JsonObject();
        activity.add("Type", c.get("dataType"));
        o.add("Activity", activity);
        JsonObject org = catalogue.organisation(c.get("serviceID").getAsInt());
        if (org != null) {
            JsonObject orgJson = new JsonObject();
            orgJson.add("ServiceID", org.get("serviceID"));
            orgJson.add("Name", org.get("name"));
            orgJson.add("Logo", org.get("logo"));
            o.add("Organization", orgJson);
        }
        return o;
    }

    private JsonObject challengeOf(Store.Participant p, String id) {
        try {
            JsonObject c = catalogue.challenge(Integer.parseInt(id));
            return c != null && c.get("serviceID").getAsInt() == p.serviceID ? c : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject findByStatus(Store.Participant p, String joinStatus) {
        JsonArray list = new JsonArray();
        for (JsonObject c : catalogue.challenges()) {
            if (c.get("serviceID").getAsInt() != p.serviceID) {
                continue;
            }
            int id = c.get("id").getAsInt();
            Store.Entry mine = entries(id).get(Integer.toString(p.userID));
            boolean joined = mine != null && "A".equals(mine.status);
            String state = state(c);
            boolean wanted;
            if ("0".equals(joinStatus)) {
                wanted = !joined && !state.equals("CMP");
            } else if ("1".equals(joinStatus)) {
                wanted = joined && !state.equals("CMP");
            } else if ("2".equals(joinStatus)) {
                wanted = mine != null && state.equals("CMP");
            } else {
                wanted = String.valueOf(id).equals(joinStatus);
            }
            if (!wanted) {
                continue;
            }
            JsonObject o = challengeJson(c);
            if (mine == null && "0".equals(joinStatus)) {
                // every member of the organisation is invited to its open challenges
                JsonObject invited = new JsonObject();
                invited.addProperty("ChallengeID", id);
                invited.addProperty("ParticipantID", p.id);
                invited.addProperty("Status", "I");
                if (isTeam(c)) {
                    // the team joining puts the member in (the app keeps it from the invitation)
                    int team = smallestTeam(c);
                    invitedTeams(id).put(Integer.toString(p.userID), team);
                    invited.addProperty("TeamID", team);
                }
                invited.add("Participant", participantJson(p));
                o.add("ChallengeParticipant", invited);
            } else if (mine != null) {
                Ranking r = rank(c);
                o.add("ChallengeParticipant", r.individual(mine.participantID));
                if (isTeam(c) && mine.teamID > 0) {
                    o.add("ChallengeTeam", r.team(mine.teamID));
                }
            }
            list.add(o);
        }
        JsonObject reply = status("0", "OK");
        reply.add("Challenges", list);
        return reply;
    }

    private JsonObject challengeDetail(Store.Participant p, String id) {
        JsonObject c = challengeOf(p, id);
        if (c == null) {
            return status("2", "No such challenge");
        }
        Ranking r = rank(c);
        JsonObject reply = status("0", "OK");
        reply.add("Challenge", challengeJson(c));
        reply.add("ChallengeParticipants", r.individuals);
        if (isTeam(c)) {
            reply.add("ChallengeTeams", r.teams);
        }
        return reply;
    }

    private JsonObject ownProgress(Store.Participant p, String id) {
        JsonObject c = challengeOf(p, id);
        if (c == null) {
            return status("2", "No such challenge");
        }
        Store.Entry mine = entries(c.get("id").getAsInt()).get(Integer.toString(p.userID));
        if (mine == null) {
            return status("5", "The member has not joined this challenge");
        }
        // every participant (or team), as the progress screen's leaderboard lists them
        Ranking r = rank(c);
        JsonObject reply = status("0", "OK");
        reply.add("Challenge", challengeJson(c));
        reply.add("ChallengeParticipants", r.individuals);
        if (isTeam(c)) {
            reply.add("ChallengeTeams", r.teams);
        }
        return reply;
    }

    private JsonObject team(Store.Participant p, String challengeID, String teamID) {
        JsonObject c = challengeOf(p, challengeID);
        if (c == null || !isTeam(c)) {
            return status("2", "No such team challenge");
        }
        int team;
        try {
            team = Integer.parseInt(teamID);
        } catch (NumberFormatException e) {
            return status("2", "No such team");
        }
        Ranking r = rank(c);
        JsonObject teamJson = r.team(team);
        if (teamJson == null) {
            return status("2", "No such team");
        }
        JsonArray members = new JsonArray();
        for (JsonElement e : r.individuals) {
            if (e.getAsJsonObject().has("TeamID") && e.getAsJsonObject().get("TeamID").getAsInt() == team) {
                members.add(e);
            }
        }
        JsonObject reply = status("0", "OK");
        reply.add("Challenge", challengeJson(c));
        reply.add("ChallengeParticipants", members);
        reply.add("ChallengeTeam", teamJson);
        return reply;
    }

    private JsonObject join(Store.Participant p, int id) {
        JsonObject c = challengeOf(p, Integer.toString(id));
        if (c == null) {
            return status("2", "No such challenge");
        }
        if (state(c).equals("CMP")) {
            return status("4", "The challenge has ended");
        }
        if (!"OPE".equals(MainBackend.string(c, "joinMethod"))) {
            return status("4", "Participants of this challenge are selected by the organisation");
        }
        Map<String, Store.Entry> map = entries(id);
        Store.Entry e = map.get(Integer.toString(p.userID));
        if (e == null) {
            e = new Store.Entry();
            e.participantID = p.id;
            map.put(Integer.toString(p.userID), e);
        }
        if (!"A".equals(e.status)) {
            e.status = "A";
            e.joinedAt = Store.now();
            if (isTeam(c) && e.teamID == 0) {
                Integer invited = invitedTeams(id).get(Integer.toString(p.userID));
                e.teamID = invited != null ? invited : smallestTeam(c);
            }
        }
        Ranking r = rank(c);
        JsonObject reply = status("0", "OK");
        reply.add("Challenge", challengeJson(c));
        reply.add("ChallengeParticipant", r.individual(e.participantID));
        return reply;
    }

    private Map<String, Integer> invitedTeams(int challengeID) {
        Map<String, Integer> map = store.invitedTeams.get(Integer.toString(challengeID));
        if (map == null) {
            map = new LinkedHashMap<>();
            store.invitedTeams.put(Integer.toString(challengeID), map);
        }
        return map;
    }

    private int smallestTeam(JsonObject c) {
        int best = 0;
        int bestCount = Integer.MAX_VALUE;
        for (JsonElement t : c.getAsJsonArray("teams")) {
            int teamID = t.getAsJsonObject().get("id").getAsInt();
            int count = 0;
            for (Store.Entry e : active(c.get("id").getAsInt())) {
                if (e.teamID == teamID) {
                    count++;
                }
            }
            if (count < bestCount) {
                best = teamID;
                bestCount = count;
            }
        }
        return best;
    }

    private JsonObject leave(Store.Participant p, int id) {
        JsonObject c = challengeOf(p, Integer.toString(id));
        if (c == null) {
            return status("2", "No such challenge");
        }
        Store.Entry e = entries(id).get(Integer.toString(p.userID));
        if (e == null || !"A".equals(e.status)) {
            return status("5", "The member has not joined this challenge");
        }
        e.status = "W";
        JsonObject reply = status("0", "OK");
        reply.add("Challenge", challengeJson(c));
        return reply;
    }

    // endregion

    // region progress

    /** Day totals of the challenge's measure for one member, by day, over the challenge so far. */
    private Map<LocalDate, Double> dayTotals(Store.Account a, JsonObject c) {
        LocalDate start = catalogue.challengeStart(c);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        LocalDate end = catalogue.challengeEnd(c).isBefore(today) ? catalogue.challengeEnd(c) : today;
        Map<LocalDate, Double> totals = new LinkedHashMap<>();
        boolean steps = !"ITM".equals(MainBackend.string(c, "dataType"));
        if (steps) {
            for (JsonObject r : store.records(a, Records.FITNESS.list).values()) {
                String unit = MainBackend.string(r, "timeUnit");
                LocalDate d = Dates.localDay(MainBackend.string(r, "date"));
                if ((unit == null || unit.equals("0")) && d != null && !d.isBefore(start) && !d.isAfter(end)) {
                    totals.merge(d, number(r, "steps"), Double::sum);
                }
            }
        } else {
            for (JsonObject r : store.records(a, Records.WORKOUT.list).values()) {
                LocalDate d = Dates.localDay(MainBackend.string(r, "startDate"));
                if (d != null && !d.isBefore(start) && !d.isAfter(end)) {
                    totals.merge(d, number(r, "moderateIntensity") + number(r, "vigorousIntensity"), Double::sum);
                }
            }
        }
        return totals;
    }

    private static double number(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsDouble() : 0;
    }

    private long daysSoFar(JsonObject c) {
        LocalDate start = catalogue.challengeStart(c);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        LocalDate end = catalogue.challengeEnd(c).isBefore(today) ? catalogue.challengeEnd(c) : today;
        long days = end.toEpochDay() - start.toEpochDay() + 1;
        return Math.max(1, days);
    }

    /** The metric a challenge's activity type ranks members (or teams) by, as the app reads it. */
    private static String metric(String activityType, boolean team) {
        switch (activityType) {
            case "HDT":
                return team ? "StepsTargetHits" : "TotalSteps";
            case "HTT":
                return "StepsTargetHits";
            case "MDT":
                return "AvgSteps";
            case "HDM":
                return team ? "IntensityMinuteTargetHits" : "TotalIntensityTime";
            case "HTM":
                return "IntensityMinuteTargetHits";
            default:
                return "TotalSteps";
        }
    }

    private final class Ranking {
        final JsonArray individuals = new JsonArray();
        final JsonArray teams = new JsonArray();

        JsonObject individual(int participantID) {
            for (JsonElement e : individuals) {
                if (e.getAsJsonObject().get("ParticipantID").getAsInt() == participantID) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }

        JsonObject team(int teamID) {
            for (JsonElement e : teams) {
                if (e.getAsJsonObject().get("TeamID").getAsInt() == teamID) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }
    }

    private Ranking rank(JsonObject c) {
        int id = c.get("id").getAsInt();
        double target = c.get("activityTarget").getAsDouble();
        long days = daysSoFar(c);
        boolean steps = !"ITM".equals(MainBackend.string(c, "dataType"));
        String updated = Dates.iso(Store.now());
        List<JsonObject> people = new ArrayList<>();
        for (Map.Entry<String, Store.Entry> me : entries(id).entrySet()) {
            Store.Entry e = me.getValue();
            Store.Account a = store.account(Integer.parseInt(me.getKey()));
            Store.Participant p = store.participantsByUser.get(me.getKey());
            if (a == null || p == null) {
                continue;
            }
            double total = 0;
            int hits = 0;
            for (double v : dayTotals(a, c).values()) {
                total += v;
                if (v >= target) {
                    hits++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("ChallengeID", id);
            o.addProperty("ParticipantID", e.participantID);
            o.addProperty("Status", e.status);
            if (e.teamID > 0) {
                o.addProperty("TeamID", e.teamID);
            }
            o.addProperty(steps ? "TotalSteps" : "TotalIntensityTime", total);
            o.addProperty(steps ? "AvgSteps" : "AvgIntensityTime", Math.floor(total / days));
            o.addProperty(steps ? "StepsTargetHits" : "IntensityMinuteTargetHits", hits);
            o.addProperty("RankUpdatedAt", updated);
            o.add("Participant", participantJson(p));
            people.add(o);
        }
        String metric = metric(MainBackend.string(c, "activityType"), false);
        rankBy(people, metric, "IndividualRank", true);
        Ranking r = new Ranking();
        if (isTeam(c)) {
            List<JsonObject> teams = new ArrayList<>();
            String teamMetric = metric(MainBackend.string(c, "activityType"), true);
            for (JsonElement t : c.getAsJsonArray("teams")) {
                int teamID = t.getAsJsonObject().get("id").getAsInt();
                double total = 0;
                double avgSum = 0;
                double hits = 0;
                int members = 0;
                for (JsonObject o : people) {
                    if ("A".equals(o.get("Status").getAsString()) && o.has("TeamID") && o.get("TeamID").getAsInt() == teamID) {
                        total += o.get(steps ? "TotalSteps" : "TotalIntensityTime").getAsDouble();
                        avgSum += o.get(steps ? "AvgSteps" : "AvgIntensityTime").getAsDouble();
                        hits += o.get(steps ? "StepsTargetHits" : "IntensityMinuteTargetHits").getAsDouble();
                        members++;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("ChallengeID", id);
                o.addProperty("TeamID", teamID);
                o.addProperty(steps ? "TotalSteps" : "TotalIntensityTime", total);
                o.addProperty(steps ? "AvgSteps" : "AvgIntensityTime", members == 0 ? 0 : Math.floor(avgSum / members));
                o.addProperty(steps ? "StepsTargetHits" : "IntensityMinuteTargetHits", hits);
                o.addProperty("RankUpdatedAt", updated);
                JsonObject teamJson = new JsonObject();
                teamJson.addProperty("ID", teamID);
                teamJson.add("Name", t.getAsJsonObject().get("name"));
                teamJson.addProperty("ParticipantNo", members);
                o.add("Team", teamJson);
                teams.add(o);
            }
            rankBy(teams, teamMetric, "Rank", false);
            for (JsonObject o : people) {
                JsonObject team = null;
                for (JsonObject t : teams) {
                    if (o.has("TeamID") && t.get("TeamID").getAsInt() == o.get("TeamID").getAsInt()) {
                        team = t;
                    }
                }
                if (team != null) {
                    o.add("TeamRank", team.get("Rank"));
                }
            }
            for (JsonObject t : teams) {
                r.teams.add(t);
            }
        }
        for (JsonObject o : people) {
            r.individuals.add(o);
        }
        return r;
    }

    /** Sorts by the metric, highest first, and numbers the ranks (equal values share a rank). */
    private static void rankBy(List<JsonObject> list, String metric, String rankField, boolean activeOnly) {
        list.sort((x, y) -> Double.compare(value(y, metric), value(x, metric)));
        int rank = 0;
        double last = Double.NaN;
        int position = 0;
        for (JsonObject o : list) {
            if (activeOnly && !"A".equals(o.get("Status").getAsString())) {
                continue;
            }
            position++;
            double v = value(o, metric);
            if (v != last) {
                rank = position;
                last = v;
            }
            o.addProperty(rankField, rank);
        }
    }

    private static double value(JsonObject o, String metric) {
        return o.has(metric) ? o.get(metric).getAsDouble() : 0;
    }

    // endregion
}
