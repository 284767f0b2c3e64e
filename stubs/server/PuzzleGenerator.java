/*
 * Stand-in for the game's server (which can't be had here): the puzzle generator the server
 * stand-in (ShopServer) uses to make the puzzles it hands out. It makes real Tectonic puzzles:
 * a random partition of the grid into orthogonally connected regions of 1 to 5 cells, a solution
 * found by backtracking search (a region of n cells holds 1..n once each, equal digits never touch,
 * diagonals included), a four-colouring of the regions, and then givens removed in random order as
 * long as the solution stays unique. The level (1..9) sets how many givens stay. The answer is the
 * puzzle XML of the team's protocol (no whitespace between elements). The same seed gives the same
 * puzzle.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PuzzleGenerator {

	/** Search nodes allowed to one solution count; a count that runs out counts as "not unique". */
	private static final int COUNT_NODE_LIMIT = 20000;
	/** Search nodes allowed to filling one partition before a new partition is tried. */
	private static final int FILL_NODE_LIMIT = 1000;
	/** Search nodes allowed to the whole removal pass; past it the remaining givens stay. */
	private static final long REDUCE_NODE_BUDGET = 2000000;

	/** A generated puzzle: grid, regions, solution, givens and region colours. */
	public static class Puzzle {
		public final int width;
		public final int height;
		/** region index of each cell (index y * width + x) */
		public final int[] region;
		/** solution digit of each cell */
		public final int[] solution;
		/** true where the digit is given */
		public final boolean[] given;
		/** colour id 1..4 of each region */
		public final int[] colorId;
		public final int regionCount;

		Puzzle(int width, int height, int[] region, int regionCount, int[] solution, boolean[] given, int[] colorId) {
			this.width = width;
			this.height = height;
			this.region = region;
			this.regionCount = regionCount;
			this.solution = solution;
			this.given = given;
			this.colorId = colorId;
		}

		/** The puzzle XML read by TectonicController (puzzlexml root, then the puzzle element). */
		public String toXml(String family, int level, String title) {
			StringBuilder sb = new StringBuilder();
			sb.append("<puzzlexml><puzzle width=\"").append(width).append("\" height=\"").append(height)
					.append("\" variation=\"tectonic\" variationcode=\"").append(family)
					.append("\" difficulty=\"").append(level).append("\"><title>").append(escape(title))
					.append("</title><grid><cells>");
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int i = y * width + x;
					sb.append("<cell x=\"").append(x).append("\" y=\"").append(y).append("\" giveaway=\"")
							.append(given[i] ? 1 : 0).append("\" content=\"").append(solution[i]).append("\"/>");
				}
			}
			sb.append("</cells><regions>");
			for (int r = 0; r < regionCount; r++) {
				sb.append("<region border=\"1\" colorid=\"").append(colorId[r]).append("\"><cells>");
				for (int i = 0; i < region.length; i++) {
					if (region[i] == r) {
						sb.append("<cell x=\"").append(i % width).append("\" y=\"").append(i / width).append("\"/>");
					}
				}
				sb.append("</cells></region>");
			}
			sb.append("</regions></grid></puzzle></puzzlexml>");
			return sb.toString();
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Makes a puzzle of the given size and level (1..9) from the seed. */
	public static Puzzle generate(int width, int height, int level, long seed) {
		Random rnd = new Random(seed);
		int n = width * height;
		while (true) {
			int[] region = partition(width, height, rnd);
			int regionCount = 0;
			for (int r : region) regionCount = Math.max(regionCount, r + 1);
			Solver solver = new Solver(width, height, region, regionCount);
			int[] solution = solver.fill(rnd, FILL_NODE_LIMIT);
			if (solution == null) {
				continue;
			}
			int[] colors = colour(width, height, region, regionCount, rnd);
			boolean[] given = new boolean[n];
			for (int i = 0; i < n; i++) given[i] = true;
			reduce(solver, solution, given, level, rnd);
			return new Puzzle(width, height, region, regionCount, solution, given, colors);
		}
	}

	/** Removes givens in random order while the solution stays unique, down to the level's target. */
	private static void reduce(Solver solver, int[] solution, boolean[] given, int level, Random rnd) {
		int n = given.length;
		// Level 1 keeps about 60% of the cells; level 9 removes all it can.
		double keep = level >= 9 ? 0.0 : 0.60 * (9 - level) / 8.0;
		int target = (int) Math.round(n * keep);
		int[] order = shuffled(n, rnd);
		int count = n;
		int[] grid = new int[n];
		solver.totalNodes = 0;
		for (int idx = 0; idx < n && count > target && solver.totalNodes < REDUCE_NODE_BUDGET; idx++) {
			int c = order[idx];
			given[c] = false;
			for (int i = 0; i < n; i++) grid[i] = given[i] ? solution[i] : 0;
			if (solver.countSolutions(grid, 2, COUNT_NODE_LIMIT) == 1) {
				count--;
			} else {
				given[c] = true;
			}
		}
	}

	private static int[] shuffled(int n, Random rnd) {
		int[] a = new int[n];
		for (int i = 0; i < n; i++) a[i] = i;
		for (int i = n - 1; i > 0; i--) {
			int j = rnd.nextInt(i + 1);
			int t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
		return a;
	}

	private static int randomSize(Random rnd) {
		int p = rnd.nextInt(100);
		if (p < 50) return 5;
		if (p < 82) return 4;
		if (p < 94) return 3;
		if (p < 99) return 2;
		return 1;
	}

	/** Random partition into orthogonally connected regions of 1..5 cells, mostly 4 and 5. */
	static int[] partition(int width, int height, Random rnd) {
		int n = width * height;
		int[] region = new int[n];
		for (int i = 0; i < n; i++) region[i] = -1;
		int[] size = new int[n];
		int count = 0;
		for (int start : shuffled(n, rnd)) {
			if (region[start] >= 0) continue;
			int target = randomSize(rnd);
			List<Integer> cells = new ArrayList<Integer>();
			region[start] = count;
			cells.add(start);
			while (cells.size() < target) {
				List<Integer> frontier = new ArrayList<Integer>();
				for (int c : cells) {
					for (int nb : orthogonal(c, width, height)) {
						if (region[nb] < 0 && !frontier.contains(nb)) frontier.add(nb);
					}
				}
				if (frontier.isEmpty()) break;
				int next = frontier.get(rnd.nextInt(frontier.size()));
				region[next] = count;
				cells.add(next);
			}
			size[count] = cells.size();
			count++;
		}
		// Merge small regions into a neighbouring region while the result stays within 5 cells.
		boolean merged = true;
		while (merged) {
			merged = false;
			for (int r = 0; r < count && !merged; r++) {
				if (size[r] == 0 || size[r] > 2) continue;
				List<Integer> options = new ArrayList<Integer>();
				for (int i = 0; i < n; i++) {
					if (region[i] != r) continue;
					for (int nb : orthogonal(i, width, height)) {
						int o = region[nb];
						if (o != r && size[o] + size[r] <= 5 && !options.contains(o)) options.add(o);
					}
				}
				if (options.isEmpty()) continue;
				int into = options.get(rnd.nextInt(options.size()));
				for (int i = 0; i < n; i++) {
					if (region[i] == r) region[i] = into;
				}
				size[into] += size[r];
				size[r] = 0;
				merged = true;
			}
		}
		// Renumber regions 0..k-1 in order of their first cell.
		int[] map = new int[count];
		for (int i = 0; i < count; i++) map[i] = -1;
		int k = 0;
		for (int i = 0; i < n; i++) {
			if (map[region[i]] < 0) map[region[i]] = k++;
			region[i] = map[region[i]];
		}
		return region;
	}

	static int[] orthogonal(int c, int width, int height) {
		int x = c % width, y = c / width;
		int[] tmp = new int[4];
		int k = 0;
		if (x > 0) tmp[k++] = c - 1;
		if (x < width - 1) tmp[k++] = c + 1;
		if (y > 0) tmp[k++] = c - width;
		if (y < height - 1) tmp[k++] = c + width;
		int[] out = new int[k];
		System.arraycopy(tmp, 0, out, 0, k);
		return out;
	}

	/** Four-colours the regions (colour ids 1..4) so that orthogonally touching regions differ. */
	static int[] colour(int width, int height, int[] region, int regionCount, Random rnd) {
		boolean[][] adj = new boolean[regionCount][regionCount];
		for (int i = 0; i < region.length; i++) {
			for (int nb : orthogonal(i, width, height)) {
				if (region[nb] != region[i]) {
					adj[region[i]][region[nb]] = true;
					adj[region[nb]][region[i]] = true;
				}
			}
		}
		int[] colors = new int[regionCount];
		int[] order = shuffled(4, rnd);
		if (!colourFrom(0, adj, colors, order)) {
			throw new IllegalStateException("no four-colouring");
		}
		return colors;
	}

	private static boolean colourFrom(int r, boolean[][] adj, int[] colors, int[] order) {
		if (r == colors.length) return true;
		for (int o : order) {
			int c = o + 1;
			boolean ok = true;
			for (int s = 0; s < r && ok; s++) {
				if (adj[r][s] && colors[s] == c) ok = false;
			}
			if (ok) {
				colors[r] = c;
				if (colourFrom(r + 1, adj, colors, order)) return true;
			}
		}
		colors[r] = 0;
		return false;
	}

	/**
	 * Backtracking solver on a fixed region layout: fills a grid (random digit order) or counts
	 * solutions up to a limit. It picks the empty cell with the fewest candidates first.
	 */
	static class Solver {
		final int n;
		final int[] region;
		final int[] regionSize;
		final int[][] regionCells;
		final int[][] neighbours; // the eight surrounding cells

		private int[] grid;
		private int[] regionUsed; // bit d set when digit d is in the region
		private int nodes;
		/** Search nodes used by all searches since last reset (the removal pass's budget). */
		long totalNodes;
		private int nodeLimit;
		private Random rnd;

		Solver(int width, int height, int[] region, int regionCount) {
			this.n = width * height;
			this.region = region;
			regionSize = new int[regionCount];
			for (int r : region) regionSize[r]++;
			regionCells = new int[regionCount][];
			int[] fill = new int[regionCount];
			for (int r = 0; r < regionCount; r++) regionCells[r] = new int[regionSize[r]];
			for (int i = 0; i < n; i++) regionCells[region[i]][fill[region[i]]++] = i;
			neighbours = new int[n][];
			for (int i = 0; i < n; i++) {
				int x = i % width, y = i / width;
				int[] tmp = new int[8];
				int k = 0;
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						if (dx == 0 && dy == 0) continue;
						int nx = x + dx, ny = y + dy;
						if (nx >= 0 && ny >= 0 && nx < width && ny < height) tmp[k++] = ny * width + nx;
					}
				}
				neighbours[i] = new int[k];
				System.arraycopy(tmp, 0, neighbours[i], 0, k);
			}
		}

		/** A full random solution, or null when none was found within the node limit. */
		int[] fill(Random rnd, int limit) {
			this.rnd = rnd;
			int result = search(new int[n], 1, limit);
			this.rnd = null;
			return result == 1 ? solved : null;
		}

		/**
		 * Number of solutions of the grid (0 = empty cell), counted up to max. When the node limit
		 * runs out the answer is max, so the caller treats the grid as not unique.
		 */
		int countSolutions(int[] puzzle, int max, int limit) {
			int result = search(puzzle, max, limit);
			return result < 0 ? max : result;
		}

		/** Solutions counted up to max (the first kept in solved), or -1 when the node limit ran out. */
		private int search(int[] puzzle, int max, int limit) {
			grid = puzzle.clone();
			solved = null;
			regionUsed = new int[regionSize.length];
			for (int i = 0; i < n; i++) {
				int d = grid[i];
				if (d == 0) continue;
				if (d > regionSize[region[i]] || (regionUsed[region[i]] & (1 << d)) != 0) return 0;
				for (int nb : neighbours[i]) {
					if (grid[nb] == d) return 0;
				}
				regionUsed[region[i]] |= 1 << d;
			}
			nodes = 0;
			nodeLimit = limit;
			found = 0;
			int result = recurse(max);
			totalNodes += nodes;
			return result < 0 ? -1 : found; // -1: out of nodes
		}

		private int found;
		private int[] solved;

		/** Returns -1 when the node limit ran out, else 0. Counts solutions in found. */
		private int recurse(int max) {
			if (++nodes > nodeLimit) return -1;
			int best = -1, bestCount = 99, bestMask = 0;
			int[] cand = new int[n];
			for (int i = 0; i < n; i++) {
				if (grid[i] != 0) continue;
				int mask = candidates(i);
				cand[i] = mask;
				int c = Integer.bitCount(mask);
				if (c == 0) return 0;
				if (c < bestCount) {
					best = i;
					bestCount = c;
					bestMask = mask;
				}
			}
			if (best < 0) {
				found++;
				if (solved == null) solved = grid.clone();
				return 0;
			}
			if (bestCount > 1) {
				// Each digit a region still misses needs a cell for it; one cell only forces it.
				for (int r = 0; r < regionSize.length && bestCount > 1; r++) {
					int missing = ((1 << (regionSize[r] + 1)) - 2) & ~regionUsed[r];
					for (int d = 1; d <= regionSize[r] && missing != 0; d++) {
						if ((missing & (1 << d)) == 0) continue;
						int places = 0, place = -1;
						for (int c : regionCells[r]) {
							if (grid[c] == 0 && (cand[c] & (1 << d)) != 0) {
								places++;
								place = c;
							}
						}
						if (places == 0) return 0;
						if (places == 1) {
							best = place;
							bestCount = 1;
							bestMask = 1 << d;
							break;
						}
					}
				}
			}
			int[] digits = new int[bestCount];
			int k = 0;
			for (int d = 1; d <= 5; d++) {
				if ((bestMask & (1 << d)) != 0) digits[k++] = d;
			}
			if (rnd != null) {
				for (int i = k - 1; i > 0; i--) {
					int j = rnd.nextInt(i + 1);
					int t = digits[i];
					digits[i] = digits[j];
					digits[j] = t;
				}
			}
			int r = region[best];
			for (int d : digits) {
				grid[best] = d;
				regionUsed[r] |= 1 << d;
				int res = recurse(max);
				regionUsed[r] &= ~(1 << d);
				grid[best] = 0;
				if (res < 0) return -1;
				if (found >= max) return 0;
			}
			return 0;
		}

		private int candidates(int i) {
			int size = regionSize[region[i]];
			int mask = ((1 << (size + 1)) - 2) & ~regionUsed[region[i]];
			for (int nb : neighbours[i]) {
				mask &= ~(1 << grid[nb]);
			}
			return mask & ~1;
		}
	}
}
