// Stands in for the association backend's quiz service on api.appvendor.example (quiz-list and
// quiz-result). Categories and questions come from stubs/data/quiz.json; each category's date and
// time window are computed from the request time, and submitted results are kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class QuizApi {

    /** Right-answer counts by cell and category id. */
    private static final Map<String, Integer> results = new HashMap<>();
    private static JsonArray seed;

    private static JsonArray seed() throws IOException {
        if (seed == null) {
            seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/quiz.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("categories");
        }
        return seed;
    }

    /**
     * {association, cell} -> data: every seed category as {category_id, name, date, allow_date_time,
     * start_time and end_time (timed ones only; epoch ms as strings), quetions: [{quetion_id, quetion,
     * answer (1-based number of the right option), answer_data {"1": option, ...}}]}.
     */
    public static synchronized String quizList(JsonObject request) {
        if (!isAssociation(request)) {
            return answer(false, "Unknown association", new JsonArray());
        }
        long now = System.currentTimeMillis() / 60000 * 60000;
        JsonArray data = new JsonArray();
        try {
            for (JsonElement element : seed()) {
                JsonObject seedCategory = element.getAsJsonObject();
                long start = now + seedCategory.get("opens_minutes").getAsLong() * 60000;
                JsonObject category = new JsonObject();
                category.addProperty("category_id", seedCategory.get("category_id").getAsString());
                category.addProperty("name", seedCategory.get("name").getAsString());
                category.addProperty("date", String.valueOf(start));
                category.addProperty("allow_date_time", seedCategory.get("allow_date_time").getAsBoolean());
                if (seedCategory.get("allow_date_time").getAsBoolean()) {
                    category.addProperty("start_time", String.valueOf(start));
                    category.addProperty("end_time", String.valueOf(now + seedCategory.get("closes_minutes").getAsLong() * 60000));
                }
                JsonArray quetions = new JsonArray();
                for (JsonElement q : seedCategory.getAsJsonArray("quetions")) {
                    JsonObject seedQuetion = q.getAsJsonObject();
                    JsonArray options = seedQuetion.getAsJsonArray("options");
                    JsonObject answerData = new JsonObject();
                    for (int i = 0; i < options.size(); i++) {
                        answerData.addProperty(String.valueOf(i + 1), options.get(i).getAsString());
                    }
                    JsonObject quetion = new JsonObject();
                    quetion.addProperty("quetion_id", seedQuetion.get("quetion_id").getAsString());
                    quetion.addProperty("quetion", seedQuetion.get("quetion").getAsString());
                    quetion.addProperty("answer", options.asList().indexOf(seedQuetion.get("right")) + 1);
                    quetion.add("answer_data", answerData);
                    quetions.add(quetion);
                }
                category.add("quetions", quetions);
                data.add(category);
            }
        } catch (IOException e) {
            return answer(false, "Quiz data unavailable: " + e.getMessage(), data);
        }
        return answer(true, data.size() + " categories", data);
    }

    /**
     * {cell, category, right_answer, association} -> flag true once the count is stored for that cell
     * and category; false for another association, no cell, an unknown category, or a count below 0 or
     * above the category's number of questions.
     */
    public static synchronized String quizResult(JsonObject request) {
        if (!isAssociation(request)) {
            return answer(false, "Unknown association", new JsonObject());
        }
        String cell = request.has("cell") && !request.get("cell").isJsonNull() ? request.get("cell").getAsString() : "";
        String categoryId = request.has("category") ? request.get("category").getAsString() : "";
        int rightAnswer = request.has("right_answer") ? request.get("right_answer").getAsInt() : -1;
        JsonObject category = null;
        try {
            for (JsonElement element : seed()) {
                if (element.getAsJsonObject().get("category_id").getAsString().equals(categoryId)) {
                    category = element.getAsJsonObject();
                }
            }
        } catch (IOException e) {
            return answer(false, "Quiz data unavailable: " + e.getMessage(), new JsonObject());
        }
        if (cell.isEmpty() || category == null) {
            return answer(false, cell.isEmpty() ? "No cell number" : "Unknown category " + categoryId, new JsonObject());
        }
        int total = category.getAsJsonArray("quetions").size();
        if (rightAnswer < 0 || rightAnswer > total) {
            return answer(false, "right_answer must be 0 to " + total, new JsonObject());
        }
        results.put(cell + "/" + categoryId, rightAnswer);
        JsonObject data = new JsonObject();
        data.addProperty("category", categoryId);
        data.addProperty("right_answer", rightAnswer);
        data.addProperty("total_quetion", total);
        return answer(true, "Result saved: " + rightAnswer + " of " + total, data);
    }

    /** The stored right-answer count of a cell for a category, or null when none was sent. */
    public static synchronized Integer result(String cell, String categoryId) {
        return results.get(cell + "/" + categoryId);
    }

    private static boolean isAssociation(JsonObject request) {
        return request != null && request.has("association") && request.get("association").getAsInt() == 7;
    }

    private static String answer(boolean flag, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", flag);
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer.toString();
    }
}
