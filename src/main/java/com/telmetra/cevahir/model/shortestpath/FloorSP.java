/*
 * Builds one floor's part of a route from its JSON object: the floor number, a validity flag,
 * optional escalator, elevator, start and end points, and line segments. Every optional point is
 * read only when its matching has-flag is true, so unset points stay null. ShortestPath collects
 * one of these per floor through addFloor.
 */
package com.telmetra.cevahir.model.shortestpath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorSP {

    /**
     * Key names the floor JSON must use exactly, including the capitalised Escalator point keys
     * and the lower-case elevator ones.
     */
    private class JSONConstants {
        public static final String NO = "no";
        public static final String IS_VALID = "isValid";
        public static final String HAS_JUST_ESCALATOR = "hasJustEscalator";
        public static final String ESCALATOR_JUST_POINT = "EscalatorJustPoint";
        public static final String HAS_JUST_ELEVATOR = "hasJustElevator";
        public static final String ELEVATOR_JUST_POINT = "elevatorJustPoint";
        public static final String HAS_START_POINT = "hasStartPoint";
        public static final String START_POINT = "startPoint";
        public static final String HAS_END_POINT = "hasEndPoint";
        public static final String END_POINT = "endPoint";
        public static final String HAS_START_ESCALATOR = "hasStartEscalator";
        public static final String ESCALATOR_START_POINT = "EscalatorStartPoint";
        public static final String HAS_END_ESCALATOR = "hasEndEscalator";
        public static final String ESCALATOR_END_POINT = "EscalatorEndPoint";
        public static final String HAS_START_ELEVATOR = "hasStartElevator";
        public static final String ELEVATOR_START_POINT = "elevatorStartPoint";
        public static final String HAS_END_ELEVATOR = "hasEndElevator";
        public static final String ELEVATOR_END_POINT = "elevatorEndPoint";
        public static final String HAS_LINES = "hasLines";
        public static final String LINES = "lines";
        public static final String X = "x";
        public static final String Y = "y";
        public static final String X1 = "x1";
        public static final String Y1 = "y1";
        public static final String X2 = "x2";
        public static final String Y2 = "y2";
    }

    /**
     * Taken from the "no" key.
     */
    public int floor_no;
    /**
     * Flags are Boolean wrappers left null whenever parsing never reaches them, for example on an
     * invalid floor, so unboxing one unchecked throws NullPointerException.
     */
    public Boolean isValid;
    public Boolean hasJustEscalator;
    public DirectionPoint escalatorJustPoint;
    public Boolean hasJustElevator;
    public DirectionPoint elevatorJustPoint;
    public Boolean hasStartPoint;
    public DirectionPoint startPoint;
    public Boolean hasEndPoint;
    public DirectionPoint endPoint;
    public Boolean hasStartEscalator;
    public DirectionPoint escalatorStartPoint;
    public Boolean hasEndEscalator;
    public DirectionPoint escalatorEndPoint;
    public Boolean hasStartElevator;
    public DirectionPoint elevatorStartPoint;
    public Boolean hasEndElevator;
    public DirectionPoint elevatorEndPoint;
    public Boolean hasLines;
    /**
     * Starts empty so it is never null, even for invalid floors, floors without lines or a failed
     * parse.
     */
    public ArrayList<DirectionLine> linesArray = new ArrayList<DirectionLine>();


    /**
     * Leaves every flag and point null and linesArray empty, for building a floor by hand.
     */
    public FloorSP() {

    }

    /**
     * Reads keys in a fixed order; the first missing key or wrong type throws JSONException, which
     * stops parsing there. Fields read before it keep their values and later ones stay null: if
     * hasStartPoint is missing, the two escalator and elevator fields read earlier are set, but
     * startPoint and everything after remain null.
     */
    public FloorSP(JSONObject floorObj) {

        try {
            floor_no = floorObj.getInt(JSONConstants.NO);
            isValid = floorObj.getBoolean(JSONConstants.IS_VALID);
            // When isValid is false only floor_no and isValid are set and every other flag stays
            // null.
            if (isValid) {

                hasJustEscalator = floorObj.getBoolean(JSONConstants.HAS_JUST_ESCALATOR);
                // Each flag-and-point pair follows this pattern: the flag is read with getBoolean,
                // and only when it is true is the nested object read for its x and y; a true flag
                // without its object throws.
                if (hasJustEscalator) {
                    JSONObject ePoint = floorObj.getJSONObject(JSONConstants.ESCALATOR_JUST_POINT);
                    escalatorJustPoint = new DirectionPoint(ePoint.getInt(JSONConstants.X), ePoint.getInt(JSONConstants.Y));
                }

                hasJustElevator = floorObj.getBoolean(JSONConstants.HAS_JUST_ELEVATOR);
                if (hasJustElevator) {
                    JSONObject elPoint = floorObj.getJSONObject(JSONConstants.ELEVATOR_JUST_POINT);
                    elevatorJustPoint = new DirectionPoint(elPoint.getInt(JSONConstants.X), elPoint.getInt(JSONConstants.Y));
                }

                hasStartPoint = floorObj.getBoolean(JSONConstants.HAS_START_POINT);
                if (hasStartPoint) {
                    JSONObject sPoint = floorObj.getJSONObject(JSONConstants.START_POINT);
                    startPoint = new DirectionPoint(sPoint.getInt(JSONConstants.X), sPoint.getInt(JSONConstants.Y));
                }

                hasEndPoint = floorObj.getBoolean(JSONConstants.HAS_END_POINT);
                if (hasEndPoint) {
                    JSONObject ePoint = floorObj.getJSONObject(JSONConstants.END_POINT);
                    endPoint = new DirectionPoint(ePoint.getInt(JSONConstants.X), ePoint.getInt(JSONConstants.Y));
                }

                hasStartEscalator = floorObj.getBoolean(JSONConstants.HAS_START_ESCALATOR);
                if (hasStartEscalator) {
                    JSONObject esPoint = floorObj.getJSONObject(JSONConstants.ESCALATOR_START_POINT);
                    escalatorStartPoint = new DirectionPoint(esPoint.getInt(JSONConstants.X), esPoint.getInt(JSONConstants.Y));
                }

                hasEndEscalator = floorObj.getBoolean(JSONConstants.HAS_END_ESCALATOR);
                if (hasEndEscalator) {
                    JSONObject esPoint = floorObj.getJSONObject(JSONConstants.ESCALATOR_END_POINT);
                    escalatorEndPoint = new DirectionPoint(esPoint.getInt(JSONConstants.X), esPoint.getInt(JSONConstants.Y));
                }

                hasStartElevator = floorObj.getBoolean(JSONConstants.HAS_START_ELEVATOR);
                if (hasStartElevator) {
                    JSONObject elPoint = floorObj.getJSONObject(JSONConstants.ELEVATOR_START_POINT);
                    elevatorStartPoint = new DirectionPoint(elPoint.getInt(JSONConstants.X), elPoint.getInt(JSONConstants.Y));
                }

                hasEndElevator = floorObj.getBoolean(JSONConstants.HAS_END_ELEVATOR);
                if (hasEndElevator) {
                    JSONObject elPoint = floorObj.getJSONObject(JSONConstants.ELEVATOR_END_POINT);
                    elevatorEndPoint = new DirectionPoint(elPoint.getInt(JSONConstants.X), elPoint.getInt(JSONConstants.Y));
                }

                // Each line element needs all four of x1, y1, x2 and y2. A bad element throws and
                // keeps only the lines added before it: with three lines where the second lacks
                // y2, linesArray ends with one line.
                hasLines = floorObj.getBoolean(JSONConstants.HAS_LINES);
                if (hasLines) {
                    JSONArray lines = floorObj.getJSONArray(JSONConstants.LINES);
                    for (int i = 0; i < lines.length(); i++) {
                        JSONObject item = lines.getJSONObject(i);
                        linesArray.add(new DirectionLine(item.getInt(JSONConstants.X1), item.getInt(JSONConstants.Y1), item.getInt(JSONConstants.X2), item.getInt(JSONConstants.Y2)));
                    }
                }

            }

        } catch (JSONException e) {
            // The exception is only printed, so the constructor still returns and the caller can
            // tell a failure only by the null fields it leaves.
            e.printStackTrace();
        }


    }
}
