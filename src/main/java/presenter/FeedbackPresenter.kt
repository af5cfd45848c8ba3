package presenter

import mvp.BaseView

class FeedbackPresenter : BasePresenter<BaseView>() {
    /** Sends the text; [onSent] runs once the server keeps it, else the view shows the server's message. */
    fun send(content: String, onSent: () -> Unit) = call(api.feedback(content)) { onSent() }
}
