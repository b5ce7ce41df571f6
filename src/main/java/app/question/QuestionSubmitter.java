/*
 * Posts a question, the asker's email and its language as a multipart form and returns the
 * server's reply as text. submit() runs the call synchronously on the calling thread and throws
 * IOException on network failure.
 */
package app.question;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import java.io.IOException;

public class QuestionSubmitter {
    public String email;
    public String question;
    public String language;
    /**
     * One static client is shared by every submitter, so all of them reuse its connection pool.
     */
    public static OkHttpClient client = new OkHttpClient();

    public QuestionSubmitter(String email, String question, String language) {
        this.email = email;
        this.question = question;
        this.language = language;
    }

    public String submit() throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url("https://www.qa-service.example/api/v1/question/submit/");
        MultipartBody.Builder multi = new MultipartBody.Builder();
        multi.setType(MultipartBody.FORM);
        multi.addFormDataPart("question_email", email);
        multi.addFormDataPart("question_question", question);
        multi.addFormDataPart("question_language", language);
        builder.method("POST", multi.build());
        Request request = builder.build();
        ResponseBody body = client.newCall(request).execute().body();
        // string() reads the whole body into memory and closes it.
        return body.string();
    }
}
