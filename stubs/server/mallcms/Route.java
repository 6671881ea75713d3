/*
 * Part of the content server replacement (see ContentServer): the shortest walk between two places
 * of the mall, on the walkway graph of stubs/mall.json, with escalators between the floors. The
 * answer has one entry per floor, in FloorSP's keys: list position + 1 is the floor number the app
 * counts with, "no" the floor whose image is shown, "startFloor" the position of the start floor.
 */
package mallcms;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Route {
	private static final String[] FLAGS = { "hasJustEscalator", "hasJustElevator", "hasStartPoint", "hasEndPoint", "hasStartEscalator",
			"hasEndEscalator", "hasStartElevator", "hasEndElevator", "hasLines" };

	private Route() {
	}

	static JSONObject find(JSONObject data, int device, Map<String, String> query) throws JSONException {
		JSONObject start = ContentServer.find("stores", "sid", Integer.parseInt(query.get("start")));
		JSONObject end = query.containsKey("endservice") ? ContentServer.find("services", "hid", Integer.parseInt(query.get("endservice")))
				: ContentServer.find("stores", "sid", Integer.parseInt(query.get("endstore")));
		if (start == null || end == null) {
			throw new IllegalArgumentException("unknown start or end");
		}
		List<JSONObject> floors = ContentServer.list(data.getJSONArray("floors"));
		JSONObject walkways = data.getJSONObject("walkways");
		List<int[]> nodes = new ArrayList<int[]>();
		for (int i = 0; i < walkways.getJSONArray("nodes").length(); i++) {
			nodes.add(ContentServer.ints(walkways.getJSONArray("nodes").getJSONArray(i)));
		}
		int n = nodes.size();
		double[][] cost = new double[floors.size() * n][floors.size() * n];
		for (double[] row : cost) {
			Arrays.fill(row, Double.POSITIVE_INFINITY);
		}
		for (int f = 0; f < floors.size(); f++) {
			for (int e = 0; e < walkways.getJSONArray("edges").length(); e++) {
				int[] edge = ContentServer.ints(walkways.getJSONArray("edges").getJSONArray(e));
				double length = distance(nodes.get(edge[0]), nodes.get(edge[1]));
				cost[f * n + edge[0]][f * n + edge[1]] = cost[f * n + edge[1]][f * n + edge[0]] = length;
			}
			for (int escalator : ContentServer.ints(walkways.getJSONArray("escalators"))) {
				if (f + 1 < floors.size()) {
					cost[f * n + escalator][(f + 1) * n + escalator] = cost[(f + 1) * n + escalator][f * n + escalator] = walkways.getDouble("escalatorCost");
				}
			}
		}

		int[] from = ContentServer.ints(start.getJSONArray("ls").getJSONArray(0));
		int source = floorIndex(floors, from[2]) * n + nearest(nodes, from);
		double[] distance = new double[cost.length];
		int[] previous = shortestPaths(cost, source, distance);

		// Of the end's locations, the one that is nearest along the walkways.
		int[] to = null;
		int target = -1;
		for (int i = 0; i < end.getJSONArray("ls").length(); i++) {
			int[] location = ContentServer.ints(end.getJSONArray("ls").getJSONArray(i));
			int node = floorIndex(floors, location[2]) * n + nearest(nodes, location);
			if (to == null || distance[node] + distance(nodes.get(node % n), location) < distance[target] + distance(nodes.get(target % n), to)) {
				to = location;
				target = node;
			}
		}
		List<Integer> path = new ArrayList<Integer>();
		for (int v = target; v != -1; v = previous[v]) {
			path.add(0, v);
		}

		JSONArray answer = new JSONArray();
		for (int f = 0; f < floors.size(); f++) {
			List<int[]> run = new ArrayList<int[]>();
			for (int v : path) {
				if (v / n == f) {
					run.add(nodes.get(v % n));
				}
			}
			JSONObject floor = new JSONObject().put("no", floors.get(f).getInt("no")).put("isValid", !run.isEmpty());
			if (!run.isEmpty()) {
				boolean first = path.get(0) / n == f;
				boolean last = path.get(path.size() - 1) / n == f;
				describe(floor, run, first ? from : null, last ? to : null, device);
			}
			answer.put(floor);
		}
		return new JSONObject().put("startFloor", path.get(0) / n + 1).put("floors", answer);
	}

	/** The flags, points and lines of one floor of the route. */
	private static void describe(JSONObject floor, List<int[]> run, int[] start, int[] end, int device) throws JSONException {
		for (String flag : FLAGS) {
			floor.put(flag, false);
		}
		if (start == null && end == null && run.size() == 1) {
			floor.put("hasJustEscalator", true).put("EscalatorJustPoint", point(run.get(0), device));
			return;
		}
		List<int[]> points = new ArrayList<int[]>(run);
		if (start != null) {
			points.add(0, start);
			floor.put("hasStartPoint", true).put("startPoint", point(start, device));
		} else {
			floor.put("hasStartEscalator", true).put("EscalatorStartPoint", point(run.get(0), device));
		}
		if (end != null) {
			points.add(end);
			floor.put("hasEndPoint", true).put("endPoint", point(end, device));
		} else {
			floor.put("hasEndEscalator", true).put("EscalatorEndPoint", point(run.get(run.size() - 1), device));
		}
		JSONArray lines = new JSONArray();
		for (int i = 1; i < points.size(); i++) {
			JSONObject a = point(points.get(i - 1), device), b = point(points.get(i), device);
			if (a.getInt("x") != b.getInt("x") || a.getInt("y") != b.getInt("y")) {
				lines.put(new JSONObject().put("x1", a.getInt("x")).put("y1", a.getInt("y")).put("x2", b.getInt("x")).put("y2", b.getInt("y")));
			}
		}
		floor.put("hasLines", lines.length() > 0).put("lines", lines);
	}

	/** Dijkstra over the cost matrix; fills distance and answers each vertex's predecessor. */
	private static int[] shortestPaths(double[][] cost, int source, double[] distance) {
		int[] previous = new int[cost.length];
		boolean[] done = new boolean[cost.length];
		Arrays.fill(previous, -1);
		Arrays.fill(distance, Double.POSITIVE_INFINITY);
		distance[source] = 0;
		for (int round = 0; round < cost.length; round++) {
			int u = -1;
			for (int v = 0; v < cost.length; v++) {
				if (!done[v] && (u == -1 || distance[v] < distance[u])) {
					u = v;
				}
			}
			done[u] = true;
			for (int v = 0; v < cost.length; v++) {
				if (distance[u] + cost[u][v] < distance[v]) {
					distance[v] = distance[u] + cost[u][v];
					previous[v] = u;
				}
			}
		}
		return previous;
	}

	private static int floorIndex(List<JSONObject> floors, int floorNo) throws JSONException {
		for (int f = 0; f < floors.size(); f++) {
			if (floors.get(f).getInt("no") == floorNo) {
				return f;
			}
		}
		throw new IllegalArgumentException("no floor " + floorNo);
	}

	private static int nearest(List<int[]> nodes, int[] location) {
		int best = 0;
		for (int i = 1; i < nodes.size(); i++) {
			if (distance(nodes.get(i), location) < distance(nodes.get(best), location)) {
				best = i;
			}
		}
		return best;
	}

	private static double distance(int[] a, int[] b) {
		return Math.hypot(a[0] - b[0], a[1] - b[1]);
	}

	private static JSONObject point(int[] xy, int device) throws JSONException {
		return new JSONObject().put("x", ContentServer.scaled(xy[0], device)).put("y", ContentServer.scaled(xy[1], device));
	}
}
