/*
 * Builds challenge, leaderboard and participant URLs from fixed path segments, sends them as
 * bearer-authenticated GET or POST calls, and turns the replies into callback events. Each public
 * method first stores its listener in dataCallback, then assembles a segment list and hands it to
 * buildHttpRequest from the base class. Read calls go through sendGetRequestWithBearer, while join
 * and leave go through doServerRequest as a JSON POST. The session token is read from IxsanexCache
 * when each request is sent, not at construction. Replies arrive in onRequestSuccess or
 * onRequestFailure, which use the status code in the JSON to choose onSuccess, onFailed or
 * onSuspended on whichever listener is stored at that moment.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.dao.ChallengeDAO;
import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.Individual;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.Organisation;
import ixsanex.app.base.model.challenge.Team;
import ixsanex.app.base.model.challenge.TeamChallengeProgress;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.ChallengeJsonHelper;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * Issues challenge, leaderboard and participant calls under IxsanexPortal/api. Only one DataCallback
 * is held, so each new call replaces the listener of any call still in flight, and its reply goes
 * to the newer listener.
 */
public class ChallengeServerManager extends ServerManager {

    /**
     * Fixed leading path segments, so every URL built here starts with IxsanexPortal/api.
     */
    private static final String API = "api";
    private static final String ACTXAPORTAL = "IxsanexPortal";
    /**
     * Set by every public method before its request is built, and read only in the two reply
     * handlers; it is the only link between a request and its answer.
     */
    private DataCallback dataCallback;
    private FragmentActivity mActivity;
    private ChallengeDAO challengeDAO;

    public ChallengeServerManager(String url) {
        super(url);
    }

    /**
     * Constant names are sent as written through name(), so renaming a constant changes the URL
     * segment; casing such as leaderBoard is part of the path sent.
     */
    private enum Path {
        challenge,
        leaderBoard,
        userParticipant
    }

    /**
     * Final path segments for specific endpoints, also sent through name(), so the same care with
     * renaming applies.
     */
    public enum apiName {
        join,
        findByStatus,
        leave,
        challengeProgress,
        team
    }

    /**
     * The numeric ID is appended as the final path segment, as in IxsanexPortal/api/challenge/<ID>.
     */
    public void getChallengeDataByID(int ID, DataCallback listener){
        dataCallback = listener;
        buildChallengeRequest("" + ID);
    }

    /**
     * Sends a GET to leaderBoard/challengeProgress, with the query text moved into the path by the
     * '?' to '/' swap in buildLeaderboardRequest.
     */
    public void getChallengeProgressDataByID(String query, DataCallback listener){
        dataCallback = listener;
        buildLeaderboardRequest(query);
    }

    /**
     * Works like getChallengeProgressDataByID but without the challengeProgress segment, so the
     * query text follows leaderBoard directly.
     */
    public void getAllChallengeProgressDataByID(String query, DataCallback listener){
        dataCallback = listener;
        buildAllLeaderboardRequest(query);
    }

    /**
     * Sends a GET to leaderBoard/team with challengeId and TeamId as query parameters; the second
     * key is sent as TeamId, with a capital T.
     */
    public void getTeamDetails(int challengeId, int teamId, DataCallback listener){
        dataCallback = listener;
        HashMap<String,String> queryMap = new HashMap<>();
        queryMap.put("challengeId", ""+challengeId);
        queryMap.put("TeamId", ""+teamId);
        buildLeaderboardRequest(apiName.team.name(),queryMap);
    }

    /**
     * Unlike the reads, this sends the challenge ID in a JSON POST body rather than in the URL;
     * the target is IxsanexPortal/api/challenge/join.
     */
    public void joinChallenge(int ChallengeId, DataCallback listener){
        dataCallback = listener;
        List<String> chainPath = new ArrayList<>();
        chainPath.add(ACTXAPORTAL);
        chainPath.add(API);
        chainPath.add(Path.challenge.name());
        chainPath.add(apiName.join.name());
        String query = "";
        // An empty query is passed, and every '?' is then stripped from the resulting string, so
        // the URL ends at the join segment before it is reparsed.
        HttpUrl httpUrl = buildHttpRequest(chainPath,query);
        String buildURL = httpUrl.toString();
        String replaceChar = buildURL.replace("?", "");
        HttpUrl urlWithPathParams = HttpUrl.parse(replaceChar);

        buildURL = urlWithPathParams.toString();
        Logger.info(ChallengeServerManager.class, "httpurl: " + buildURL);

        GeneralRequest request = new GeneralRequest();
        request.setChallengeID(ChallengeId);
        doServerRequest(request, urlWithPathParams);
    }

    /**
     * Mirrors joinChallenge with the leave segment; the POST body is built the same way from the
     * challenge ID.
     */
    public void leaveChallenge(int ChallengeId, DataCallback listener){
        dataCallback = listener;
        List<String> chainPath = new ArrayList<>();
        chainPath.add(ACTXAPORTAL);
        chainPath.add(API);
        chainPath.add(Path.challenge.name());
        chainPath.add(apiName.leave.name());
        String query = "";
        HttpUrl httpUrl = buildHttpRequest(chainPath,query);
        String buildURL = httpUrl.toString();

        String replaceChar = buildURL.replace("?", "");
        HttpUrl urlWithPathParams = HttpUrl.parse(replaceChar);

        buildURL = urlWithPathParams.toString();
        Logger.info(ChallengeServerManager.class, "httpurl: " + buildURL);

        GeneralRequest request = new GeneralRequest();
        request.setChallengeID(ChallengeId);
        doServerRequest(request, urlWithPathParams);
    }

    public void getChallengeByStatus(DataCallback listener, String status){
        dataCallback = listener;

        HashMap<String,String> queryMap = new HashMap<>();
        queryMap.put("joinStatus", status);
        // lastFetch is always sent as 0, while joinStatus is passed through from the caller as
        // given.
        queryMap.put("lastFetch", "0");

        // The method name findByStatus becomes the segment after challenge, giving
        // challenge/findByStatus with both query parameters attached.
        buildChallengeRequest(apiName.findByStatus.name(), queryMap);
    }


    /**
     * Targets IxsanexPortal/api/userParticipant with no ID and no query.
     */
    public void getUserParticipant(DataCallback listener){
        dataCallback = listener;
        List<String> chainPath = new ArrayList<>();
        chainPath.add(ACTXAPORTAL);
        chainPath.add(API);
        chainPath.add(Path.userParticipant.name());
        HttpUrl httpUrl = buildHttpRequest(chainPath);
        String buildURL = httpUrl.toString();

        Logger.info(ChallengeServerManager.class, "httpurl: " + buildURL);
        String sessionToken = IxsanexCache.getInstance().getSessionToken();
        sendGetRequestWithBearer(sessionToken, httpUrl);
    }

    /**
     * Appends the given segment after challenge and attaches the map as query parameters; there is
     * no '?' rewriting here, so the parameters stay a real query string.
     */
    private void buildChallengeRequest(String Id, HashMap<String, String> queryMap){
        List<String> chainPath = new ArrayList<>();
        chainPath.add(ACTXAPORTAL);
        chainPath.add(API);
        chainPath.add(Path.challenge.name());
        chainPath.add(Id);

        HttpUrl httpUrl = buildHttpRequest(chainPath, queryMap);
        String buildURL = httpUrl.toString();

        Logger.info(ChallengeServerManager.class, "httpurl: " + buildURL);
        String sessionToken = IxsanexCache.getInstance().getSessionToken();
        sendGetRequestWithBearer(sessionToken, httpUrl);
    }

    /**
     * Passes the ID as the query argument, then swaps every '?' for '/', so the text following it
     * becomes part of the path.
     */
    private void buildChallengeRequest(String challengeId){
        List<String> chainPath = new ArrayList<>();
        chainPath.add(ACTXAPORTAL);
        chainPath.add(API);
        chainPath.add(Path.challenge.name());

        String query = challengeId;
        HttpUrl httpUrl = buildHttpRequest(chainPath,query);
        String buildURL = httpUrl.toString();
        String replaceChar = buildURL.replace("?", "/");
        HttpUrl urlWithPathParams = HttpUrl.parse(replaceChar);

        buildURL = urlWithPathParams.toString();
        Logger.info(ChallengeServerManager.class, "httpurl: " + buildURL);
        String sessionToken = IxsanexCache.getInstance().getSessionToken();
        sendGetRequestWithBearer(sessionToken, urlWithPathParams);
    }

    /**
     * Leaderboard counterpart of the map overload of buildChallengeRequest: one extra segment
     * after leaderBoard, plus real query parameters.
     */
    private void buildLeaderboardRequest(String Id, HashMap<String, String> queryMap){
        List<String> chainPath = new ArrayList<>();
        chainPath.add(ACTXAPORTAL);
        chainPath.add(API);
        chainPath.add(Path.leaderBoard.name());
        chainPath.add(Id);

        HttpUrl httpUrl = buildHttpRequest(chainPath, queryMap);
        String buildURL = httpUrl.toString();

        Logger.info(ChallengeServerManager.class, "httpurl: " + buildURL);
        String sessionToken = IxsanexCache.getInstance().getSessionToken();
        sendGetRequestWithBearer(sessionToken, httpUrl);
    }

    private void buildLeaderboardRequest(String query){
        List<String> chainPath = new ArrayList<>();
        chainPath.add(ACTXAPORTAL);
        chainPath.add(API);
        chainPath.add(Path.leaderBoard.name());
        chainPath.add(apiName.challengeProgress.name());

        HttpUrl httpUrl = buildHttpRequest(chainPath, query);
        String buildURL = httpUrl.toString();
        String replaceChar = buildURL.replace("?", "/");
        HttpUrl urlWithPathParams = HttpUrl.parse(replaceChar);

        buildURL = urlWithPathParams.toString();
        Logger.info(ChallengeServerManager.class, "httpurl: " + buildURL);
        String sessionToken = IxsanexCache.getInstance().getSessionToken();
        sendGetRequestWithBearer(sessionToken, urlWithPathParams);
    }

    private void buildAllLeaderboardRequest(String query){
        List<String> chainPath = new ArrayList<>();
        chainPath.add(ACTXAPORTAL);
        chainPath.add(API);
        chainPath.add(Path.leaderBoard.name());

        HttpUrl httpUrl = buildHttpRequest(chainPath, query);
        String buildURL = httpUrl.toString();
        String replaceChar = buildURL.replace("?", "/");
        HttpUrl urlWithPathParams = HttpUrl.parse(replaceChar);

        buildURL = urlWithPathParams.toString();
        Logger.info(ChallengeServerManager.class, "httpurl: " + buildURL);
        String sessionToken = IxsanexCache.getInstance().getSessionToken();
        sendGetRequestWithBearer(sessionToken, urlWithPathParams);
    }

    /**
     * Serialises the request with GsonHelper and sends it as a JSON POST, with the cached session
     * token as bearer.
     */
    private void doServerRequest(GeneralRequest request, HttpUrl httpUrl) {
        String jsonRequest = GsonHelper.getInstance().toJson(request);

        // The log is tagged with IxsanexResourceManager rather than this class.
        GeneralUtil.log(IxsanexResourceManager.class, "#RetrieveResourceData", " request param: " + jsonRequest);

        RequestBody requestBody = RequestBody.create(Config.MEDIA_TYPE_JSON, jsonRequest);
        String sessionToken = IxsanexCache.getInstance().getSessionToken();
        sendPostRequestWithBearer(sessionToken, httpUrl, requestBody);
    }

    /**
     * The base class calls this with the reply. A status code extracted from the JSON decides
     * which listener method fires; when no listener is stored, the reply is only logged.
     */
    @Override
    protected void onRequestSuccess(String request, GeneralResponse response) {
        Logger.info(ChallengeServerManager.class, "request: " + request);

        String jsn = response.getJsonResponse();
        Logger.info(ChallengeServerManager.class, "response: " + jsn);

        ChallengeDAO challengeDAO = new ChallengeDAO();
        int statusCode = ChallengeJsonHelper.extractStatusCode(jsn);

        switch (statusCode) {
            case CommonConstants.RESPONSE_CODE_SUCCESS: {
                if(response.getJsonResponse() == null){ return;}

                // The same body is parsed six times, once per entity type. The results go into the
                // map under the fixed keys challenge, organisation, individual,
                // individualProgress, team and teamProgress, which a listener must use to read
                // them.
                List<Challenge> challengeList = ChallengeJsonHelper.extractChallengeData(jsn);
                List<Organisation> organisationList = ChallengeJsonHelper.extractOrganizationData(jsn);
                List<Individual> individualList = ChallengeJsonHelper.extractIndividualData(jsn);
                List<IndividualChallengeProgress> individualProgressList = ChallengeJsonHelper.extractIndividualProgress(jsn, null);
                List<Team> teamList = ChallengeJsonHelper.extractTeamData(jsn);
                List<TeamChallengeProgress> teamProgressList = ChallengeJsonHelper.extractTeamProgress(jsn, null);
                HashMap<String, Object> mapProgressList = new HashMap<>();
                mapProgressList.put("challenge", challengeList);
                mapProgressList.put("organisation", organisationList);
                mapProgressList.put("individual", individualList);
                mapProgressList.put("individualProgress", individualProgressList);
                mapProgressList.put("team", teamList);
                mapProgressList.put("teamProgress", teamProgressList);
                if (dataCallback != null)
                    dataCallback.onSuccess(mapProgressList);

                break;
            }
            // Session expiry and every unrecognised code both end in onFailed, each with its own
            // localized title and text taken from the app resources.
            case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE: {
                if (dataCallback != null)
                    dataCallback.onFailed(new ErrorInfo(MainApplication.getInstance().getResources().getString(R.string.dialog_session_expired_title),
                            MainApplication.getInstance().getResources().getString(R.string.dialog_session_expired_content)));
                break;
            }
            // Suspension is the only case reported through onSuspended, and it carries no error
            // details.
            case CommonConstants.RESPONSE_CODE_SUSPENDED:{
                if (dataCallback != null)
                    dataCallback.onSuspended();
                break;
            }

            default: {
                ErrorInfo errorInfo = new ErrorInfo(MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_title),
                        MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_content));
                if (dataCallback != null)
                    dataCallback.onFailed(errorInfo);
                break;
            }
        }
    }

    /**
     * Failures reported by the base class pass their ErrorInfo to the listener unchanged.
     */
    @Override
    protected void onRequestFailure(String request, ErrorInfo response) {
        if (dataCallback != null)
            dataCallback.onFailed(response);
    }

}
