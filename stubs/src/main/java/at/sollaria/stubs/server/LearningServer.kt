// Stand-in for the learning server written for this project: JDK HttpServer on loopback, JSON via Gson, state in memory from seed.json.
package at.sollaria.stubs.server

import at.sollaria.stubs.signin.SignInStandIn
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random

class ApiError(val status: Int, val errorName: String, message: String) : Exception(message)

class Reply(val status: Int, val body: ByteArray, val type: String)

class Call(val vars: List<String>, val query: Map<String, String>, val body: String, val host: String?, val token: String?) {
    lateinit var user: User
    val form: Map<String, String> by lazy { parseForm(body) }
    fun id(i: Int) = vars[i].toLongOrNull() ?: throw notFound()
    fun json(): JsonObject = Gson().fromJson(body, JsonObject::class.java)
}

private class Route(val method: String, pattern: String, val auth: Boolean, val handle: (Call) -> Any?) {
    val regex = Regex(pattern.replace(Regex("\\{\\w+}"), "([^/]+)"))
}

fun parseForm(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
    val (k, v) = (it.split('=', limit = 2) + "").take(2)
    URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
}

fun notFound(what: String = "item") = ApiError(404, "NOT_FOUND", "No such $what")

fun sha1(text: String) = MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

class LearningServer private constructor(port: Int, seedJson: String) {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val seed = gson.fromJson(seedJson, Seed::class.java)
    private val s = seed.server
    private val users = seed.users
    private val tokens = HashMap<String, Pair<Long, Long>>()
    private val recalls = HashMap<Pair<Long, Long>, Int>()
    private val feedback = mutableListOf<Feedback>()
    private val lessonStates = HashMap<Pair<Long, Long>, LessonState>()
    private val repeated = HashSet<Pair<Long, Long>>()
    private val matches = mutableListOf<Match>()
    private var lastId = 100_000L
    private val routes = mutableListOf<Route>()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    init {
        users.forEach { u -> u.password?.let { u.passwordHash = sha1(it) } }
        seed.courses.forEach { c ->
            c.lessons.forEach { l ->
                l.courseId = c.id
                l.cards.forEach { card ->
                    card.lessonId = l.id
                    card.answers.forEachIndexed { i, a -> if (a.id == 0L) a.id = card.id * 100 + i; if (a.index < 0) a.index = i }
                }
            }
        }
        seed.matches.forEach { m ->
            val match = newMatch(m.matchId, course(m.courseId), user(m.initiatorId), user(m.opponentId))
            if (m.accepted) match.status = "RUNNING"
            m.results.forEach { correct -> play(match, match.turns.first { it.correct == null }, correct) }
        }
        routes()
        http.createContext("/") { handle(it) }
        http.start()
    }

    fun stop() = http.stop(0)

    // ---- plumbing

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(this) { dispatch(ex) }
        } catch (e: ApiError) {
            Reply(e.status, gson.toJson(message(e.errorName, e.message)).toByteArray(), JSON)
        } catch (e: Exception) {
            Reply(500, gson.toJson(message("SERVER_ERROR", e.toString())).toByteArray(), JSON)
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun dispatch(ex: HttpExchange): Reply {
        val path = ex.requestURI.rawPath
        val rel = if (path.startsWith(PREFIX)) path.substring(PREFIX.length) else return Reply(404, "Not found".toByteArray(), TEXT)
        val body = String(ex.requestBody.readBytes(), Charsets.UTF_8)
        for (r in routes) {
            val m = r.regex.matchEntire(rel)?.takeIf { r.method == ex.requestMethod } ?: continue
            val call = Call(m.groupValues.drop(1), parseForm(ex.requestURI.rawQuery ?: ""), body, ex.requestHeaders.getFirst("Host"), ex.requestHeaders.getFirst("Authorization"))
            if (r.auth) call.user = authenticate(call.token)
            return when (val out = r.handle(call)) {
                is Reply -> out
                else -> Reply(200, gson.toJson(out).toByteArray(), JSON)
            }
        }
        return Reply(404, "Not found".toByteArray(), TEXT)
    }

    private fun route(method: String, pattern: String, auth: Boolean = true, handle: (Call) -> Any?) {
        routes += Route(method, pattern, auth, handle)
    }

    private fun authenticate(token: String?): User {
        val (userId, expiry) = tokens[token ?: ""] ?: throw ApiError(401, "NOT_AUTHORIZED", "Not logged in")
        if (expiry < System.currentTimeMillis()) {
            tokens.remove(token)
            throw ApiError(401, "NOT_AUTHORIZED", "The session has expired")
        }
        return user(userId)
    }

    private fun message(name: String, text: String? = null) = mapOf("errorName" to name, "message" to text)
    private fun ok(text: String) = message("OK", text)
    private fun newId() = ++lastId
    private fun user(id: Long) = users.firstOrNull { it.id == id } ?: throw notFound("user")
    private fun course(id: Long) = seed.courses.firstOrNull { it.id == id } ?: throw notFound("course")
    private fun lesson(id: Long) = seed.courses.flatMap { it.lessons }.firstOrNull { it.id == id } ?: throw notFound("lesson")
    private fun card(id: Long) = seed.courses.flatMap { it.lessons }.flatMap { it.cards }.firstOrNull { it.id == id } ?: throw notFound("card")
    private fun media(id: Long) = seed.media.firstOrNull { it.id == id } ?: throw notFound("multimedia")
    private fun fileUrl(c: Call, mediaId: Long) = "http://${c.host ?: "127.0.0.1:$port"}${PREFIX}multimedia/$mediaId/file"
    private fun findUser(nameOrEmail: String) = users.firstOrNull { it.username.equals(nameOrEmail, true) || it.email.equals(nameOrEmail, true) }
    private fun displayName(u: User) = u.nickName?.takeIf { it.isNotBlank() } ?: u.username
    private fun subscribedLesson(u: User, id: Long) = lesson(id).also { subscribed(u, it.courseId) }
    private fun subscribed(u: User, courseId: Long) = course(courseId).also {
        if (courseId !in u.courses) throw ApiError(403, "NOT_SUBSCRIBED", "The course is not subscribed")
    }

    // ---- users

    private fun addUser(name: String, email: String, hash: String, provider: String?) = User().apply {
        id = newId(); username = name; this.email = email; passwordHash = hash; socialProvider = provider
        verified = provider != null || !s.verificationRequired
        if (!verified) verificationUid = UUID.randomUUID().toString()
        courses.addAll(s.newUserCourses)
        users += this
        verificationUid?.let { println("Stand-in server: verification link for $name: $baseUrl${PREFIX}emailVerification?userid=$id&uid=$it") }
    }

    private fun issueToken(u: User): Map<String, Any> {
        val token = UUID.randomUUID().toString()
        val expiry = System.currentTimeMillis() + s.tokenLifetimeHours * 3_600_000
        tokens[token] = u.id to expiry
        return mapOf("token" to token, "username" to u.username, "serverName" to s.serverName, "expirationDate" to expiry)
    }

    private fun socialUser(provider: String, name: String, email: String, first: String?, last: String?): User {
        val known = users.firstOrNull { it.username.equals(name, true) }
        if (known != null && known.socialProvider != provider) throw ApiError(409, "USER_EXISTS", "This user already exists")
        return known ?: addUser(name, email, "", provider).apply { firstName = first; lastName = last }
    }

    private fun verify(userId: String?, uid: String?): Map<String, String?> {
        val u = users.firstOrNull { it.id.toString() == userId && it.verificationUid != null && it.verificationUid == uid }
            ?: throw ApiError(400, "VERIFICATION_FAILED", "The verification link is not valid")
        u.verified = true
        u.verificationUid = null
        return ok("E-mail address confirmed")
    }

    private fun profile(u: User, own: Boolean): Map<String, Any?> = mapOf(
        "userId" to u.id, "displayName" to displayName(u), "nickName" to u.nickName, "avatarId" to u.avatarId,
        "knowledgeMatchEnabled" to u.knowledgeMatchEnabled
    ) + if (own) mapOf("email" to u.email, "firstName" to u.firstName, "lastName" to u.lastName) else emptyMap()

    private fun strongEnough(p: String) = p.length >= seed.passwordPolicy.minLength && p.any { it.isLetter() } && p.any { it.isDigit() }

    // ---- learning

    private fun recallsOf(l: Lesson) = if (l.strategy == TEST) 1 else maxOf(1, l.strategy.substringAfterLast('_').toIntOrNull() ?: 1)
    private fun state(u: User, l: Lesson) = lessonStates.getOrPut(u.id to l.id) { LessonState() }
    private fun recall(u: User, c: Card) = recalls[u.id to c.id]

    private fun completion(u: User, l: Lesson): Double {
        val n = recallsOf(l)
        return if (l.cards.isEmpty()) 0.0 else l.cards.sumOf { minOf(n, recall(u, it) ?: 0) }.toDouble() / (n * l.cards.size)
    }

    private fun lessonComplete(u: User, l: Lesson) =
        if (l.strategy == TEST) state(u, l).testResult in PASSED else completion(u, l) >= 1.0

    private fun progress(u: User, l: Lesson): Map<String, Any?> {
        val n = recallsOf(l)
        val st = state(u, l)
        val boxes = IntArray(n + 1)
        val seen = l.cards.mapNotNull { recall(u, it) }
        seen.forEach { boxes[minOf(n, it)]++ }
        return mapOf(
            "strategy" to l.strategy, "completion" to completion(u, l), "iteration" to st.iteration, "offerRepeat" to st.offerRepeat,
            "testCompletion" to st.testCompletion, "currentTestResult" to st.testResult,
            "numberOfCardsNotShownYet" to l.cards.size - seen.size, "numberOfCardsNotLearnedYet" to boxes[0],
            "numberOfCardsLearned1Time" to (if (n > 1) boxes[1] else 0), "numberOfCardsLearned2Times" to (if (n > 2) boxes[2] else 0),
            "numberOfCardsLearned3Times" to (if (n > 3) boxes[3] else 0), "numberOfCardsLearned4Times" to (if (n > 4) boxes[4] else 0),
            "numberOfFinishedCards" to boxes[n]
        )
    }

    private fun courseJson(u: User, c: Course): Map<String, Any?> = mapOf(
        "id" to c.id, "title" to c.title, "description" to c.description, "language" to c.language, "categoryId" to c.categoryId,
        "productIdentifier" to c.productIdentifier, "price" to c.price,
        "completed" to (c.id in u.courses && c.lessons.all { lessonComplete(u, it) }),
        "currentlyRepeated" to ((u.id to c.id) in repeated), "introMultimediaId" to c.introMultimediaId
    )

    private fun lessonJson(u: User, l: Lesson): Map<String, Any?> = mapOf(
        "id" to l.id, "courseId" to l.courseId, "title" to l.title, "position" to course(l.courseId).lessons.indexOf(l) + 1,
        "strategy" to l.strategy, "testStrategy" to (l.strategy == TEST), "numberOfRepeats" to l.numberOfRepeats,
        "timeLimit" to l.timeLimit, "threshold" to l.threshold, "progress" to progress(u, l), "cards" to l.cards.map { cardJson(u, it) }
    )

    private fun cardJson(u: User, c: Card): Map<String, Any?> = mapOf(
        "id" to c.id, "lessonId" to c.lessonId, "type" to c.type, "title" to c.title, "question" to c.question,
        "multimediaId" to c.multimediaId, "recallCount" to (recall(u, c) ?: 0),
        "answers" to c.answers.map { mapOf("id" to it.id, "cardId" to c.id, "text" to it.text, "index" to it.index, "correct" to it.correct) }
    )

    private fun mediaJson(c: Call, m: Media) = mapOf(
        "id" to m.id, "type" to m.type, "baseName" to m.baseName, "fileExtension" to m.fileExtension, "provider" to m.provider, "url" to fileUrl(c, m.id)
    )

    private fun addFeedback(u: User, card: Card, correct: Boolean, timestamp: Long) {
        val l = lesson(card.lessonId)
        val n = recallsOf(l)
        recalls[u.id to card.id] = when {
            card.type == "INFO" -> n
            correct -> minOf(n, (recall(u, card) ?: 0) + 1)
            else -> 0
        }
        feedback += Feedback(u.id, card.id, l.id, correct, timestamp)
    }

    // ---- knowledge match

    private fun newMatch(id: Long, c: Course, initiator: User, opponent: User) = Match(id, c.id, initiator, opponent).apply {
        val cards = c.lessons.flatMap { it.cards }.filter { it.type != "INFO" }.shuffled(Random(id)).take(s.matchRounds)
        cards.forEachIndexed { i, card -> listOf(initiator, opponent).forEach { turns += Turn(newId(), i + 1, it.id, card.id) } }
        matches += this
    }

    private fun activeUserId(m: Match) = if (m.status in OPEN) m.turns.firstOrNull { it.correct == null }?.userId else null

    private fun play(m: Match, turn: Turn, correct: Boolean) {
        turn.correct = correct
        if (correct) if (turn.userId == m.initiator.id) m.initiatorScore++ else m.opponentScore++
        if (m.turns.none { it.correct == null }) m.status = "FINISHED"
        m.lastEdit = System.currentTimeMillis()
    }

    private fun myMatch(u: User, id: Long) =
        matches.firstOrNull { it.id == id && (it.initiator === u || it.opponent === u) } ?: throw notFound("match")

    private fun myTurn(u: User, m: Match, turnId: Long): Turn {
        val turn = m.turns.firstOrNull { it.id == turnId } ?: throw notFound("turn")
        if (m.status !in OPEN) throw ApiError(409, "MATCH_CLOSED", "The match is over")
        if (turn.userId != u.id || turn !== m.turns.first { it.correct == null }) throw ApiError(409, "NOT_YOUR_TURN", "It is not your turn")
        if (m.status == "INITIALIZED" && u === m.opponent) throw ApiError(409, "MATCH_NOT_ACCEPTED", "Accept the match first")
        return turn
    }

    private fun matchJson(m: Match): Map<String, Any?> = mapOf(
        "matchId" to m.id, "courseId" to m.courseId, "initiatorId" to m.initiator.id, "initiatorName" to displayName(m.initiator),
        "opponentId" to m.opponent.id, "opponentName" to displayName(m.opponent),
        "turnList" to m.turns.map { mapOf("turnId" to it.id, "matchId" to m.id, "round" to it.round, "userId" to it.userId, "cardId" to it.cardId, "correct" to it.correct) },
        "matchStatus" to mapOf("status" to m.status, "activeUserId" to activeUserId(m), "initiatorScore" to m.initiatorScore, "opponentScore" to m.opponentScore),
        "lastEdit" to m.lastEdit
    )

    private fun invitee(u: User, m: Match) = m.also {
        if (u !== m.opponent) throw ApiError(403, "NOT_AUTHORIZED", "Only the invited user can answer")
        if (m.status != "INITIALIZED") throw ApiError(409, "MATCH_CLOSED", "The invitation was answered already")
    }

    // ---- routes

    private fun routes() {
        route("GET", "serverInfo", auth = false) { c ->
            val skin = seed.skins.firstOrNull { it.id == s.defaultSkinId }
            mapOf(
                "serverName" to s.serverName, "version" to s.version, "defaultLanguage" to s.defaultLanguage,
                "defaultSkin" to skin?.let { mapOf("id" to it.id, "name" to it.name) },
                "isFacebookLoginEnabled" to s.facebookLogin, "isMoodleLoginEnabled" to s.moodleLogin, "isRegistrationEnabled" to s.registration,
                "isRegisterVerificationRequired" to s.verificationRequired, "isLearningEnabled" to s.learning,
                "isKnowledgeMatchEnabled" to s.knowledgeMatch, "voucherServiceUrl" to "http://${c.host ?: "127.0.0.1:$port"}${PREFIX}vouchers/redeem"
            )
        }
        route("POST", "session/login", auth = false) { c ->
            val u = findUser(c.form["username"].orEmpty().trim())
            if (u == null || u.passwordHash.isEmpty() || !u.passwordHash.equals(c.form["password"], true))
                throw ApiError(401, "INVALID_CREDENTIALS", "User name or password is wrong")
            issueToken(u)
        }
        route("DELETE", "session") { c -> tokens.remove(c.token); ok("Logged out") }
        route("POST", "users/register", auth = false) { c ->
            val name = c.form["username"].orEmpty().trim()
            val email = c.form["email"].orEmpty().trim()
            val hash = c.form["password"].orEmpty()
            when {
                !s.registration -> message("REGISTRATION_DISABLED", "Registration is closed on this server")
                name.isEmpty() || '@' !in email -> message("INVALID_DATA", "A user name and a valid e-mail address are needed")
                !hash.matches(SHA1) -> message("INVALID_DATA", "The password must be sent as SHA1 hash")
                users.any { it.username.equals(name, true) } -> message("USER_EXISTS", "This user already exists")
                users.any { it.email.equals(email, true) } -> message("EMAIL_EXISTS", "This e-mail address is already registered")
                else -> addUser(name, email, hash.lowercase(), null).let { ok("Registered") }
            }
        }
        route("POST", "users/forgotPassword", auth = false) { c ->
            val u = findUser(c.form["usernameEmail"].orEmpty().trim())
            if (u == null) message("USER_NOT_FOUND", "No user with this name or e-mail address")
            else ok("A reset link was sent to ${u.email}").also { println("Stand-in server: password reset mail to ${u.email}") }
        }
        route("POST", "users/registerSocial", auth = false) { c ->
            val f = c.form
            val provider = f["socialLoginProvider"].orEmpty()
            val account = when {
                provider == SignInStandIn.FACEBOOK && s.facebookLogin -> SignInStandIn.facebookAccount
                provider == SignInStandIn.MOODLE && s.moodleLogin -> SignInStandIn.moodleAccount
                else -> null
            }
            if (account == null || account.userName != f["userName"] || sha1(account.accessToken) != f["sha"])
                throw ApiError(401, "SOCIAL_LOGIN_FAILED", "The sign-in could not be confirmed")
            val password = UUID.randomUUID().toString()
            socialUser(provider, account.userName, f["eMail"].orEmpty(), f["firstName"], f["lastName"]).passwordHash = sha1(password)
            mapOf("password" to password)
        }
        route("POST", "session/facebook", auth = false) { c ->
            val account = SignInStandIn.facebookAccount
            if (!s.facebookLogin || c.json().str("accessToken") != account.accessToken)
                throw ApiError(401, "SOCIAL_LOGIN_FAILED", "The Facebook token is not valid")
            issueToken(socialUser(SignInStandIn.FACEBOOK, account.userName, account.eMail, account.firstName, account.lastName))
        }
        route("POST", "users/emailVerification", auth = false) { c -> verify(c.form["userid"], c.form["uid"]) }
        route("GET", "emailVerification", auth = false) { c ->
            Reply(200, verify(c.query["userid"], c.query["uid"])["message"]!!.toByteArray(), TEXT)
        }
        route("PUT", "devices/registrationToken") { c -> c.user.deviceToken = c.json().str("token"); "OK" }
        route("POST", "password/strength", auth = false) { c -> mapOf("sufficient" to strongEnough(c.form["password"].orEmpty())) }
        route("GET", "password/policy", auth = false) { c ->
            val texts = seed.passwordPolicy.text
            mapOf("text" to (texts[c.query["language"]] ?: texts.getValue("en")))
        }

        route("GET", "users/me/id") { c -> c.user.id }
        route("GET", "users/{id}/profile") { c -> profile(user(c.id(0)), c.id(0) == c.user.id) }
        route("PUT", "users/me/profile") { c ->
            val u = c.user
            val p = c.json()
            val nick = p.str("nickName")?.trim()?.takeIf { it.isNotEmpty() }
            val updateNick = c.query["updateNickname"] == "true"
            if (updateNick && nick != null && users.any { it !== u && (nick.equals(it.nickName, true) || nick.equals(it.username, true)) })
                throw ApiError(409, "NICKNAME_TAKEN", "This nickname is taken")
            val avatar = p.str("avatarId")?.toLong()?.let { id -> seed.avatars.firstOrNull { it.id == id } ?: throw notFound("avatar") }
            if (updateNick) u.nickName = nick
            avatar?.let { u.avatarId = it.id }
            p.str("knowledgeMatchEnabled")?.let { u.knowledgeMatchEnabled = it.toBoolean() }
            p.str("firstName")?.let { u.firstName = it }
            p.str("lastName")?.let { u.lastName = it }
            profile(u, true)
        }

        route("GET", "categories", auth = false) { seed.categories.map { mapOf("categoryId" to it.categoryId, "name" to it.name) } }
        route("GET", "courses/subscribed") { c -> seed.courses.filter { it.id in c.user.courses }.map { courseJson(c.user, it) } }
        route("GET", "courses/available") { c -> seed.courses.filter { it.id !in c.user.courses }.map { courseJson(c.user, it) } }
        route("POST", "courses/{id}/subscription") { c ->
            val course = course(c.id(0))
            if (course.price > 0 || course.productIdentifier.isNotEmpty()) throw ApiError(403, "PURCHASE_REQUIRED", "This course has to be bought first")
            c.user.courses.add(course.id)
            ok("Subscribed")
        }
        route("POST", "courses/{id}/repeat") { c ->
            val u = c.user
            val course = subscribed(u, c.id(0))
            course.lessons.forEach { l -> lessonStates.remove(u.id to l.id); l.cards.forEach { recalls.remove(u.id to it.id) } }
            repeated += u.id to course.id
            ok("Course reset")
        }
        route("GET", "courses/{id}/lessons") { c -> subscribed(c.user, c.id(0)).lessons.map { lessonJson(c.user, it) } }
        route("GET", "lessons/{id}") { c -> lessonJson(c.user, subscribedLesson(c.user, c.id(0))) }
        route("GET", "lessons/{id}/progress") { c -> progress(c.user, subscribedLesson(c.user, c.id(0))) }
        route("GET", "cards/{id}") { c -> cardJson(c.user, card(c.id(0))) }
        route("POST", "cards") { c ->
            val card = gson.fromJson(c.body, Card::class.java)
            val l = subscribedLesson(c.user, card.lessonId)
            if (card.type !in CARD_TYPES || card.question.isBlank()) throw ApiError(400, "INVALID_DATA", "A card needs a known type and a question")
            card.multimediaId?.let { media(it) }
            card.id = newId()
            card.answers.forEachIndexed { i, a -> a.id = newId(); if (a.index < 0) a.index = i }
            l.cards.add(card)
            card.id
        }
        route("POST", "multimedia/responses") { c ->
            val o = c.json()
            val fileName = o.getAsJsonObject("image")?.str("fileName") ?: "response.png"
            val bytes = Base64.getMimeDecoder().decode(o.str("base64") ?: throw ApiError(400, "INVALID_DATA", "No image data"))
            val m = Media().apply {
                id = newId(); baseName = fileName.substringBeforeLast('.'); fileExtension = fileName.substringAfterLast('.', "png")
                data = Base64.getEncoder().encodeToString(bytes)
            }
            seed.media.add(m)
            mapOf("id" to m.id, "fileName" to "${m.baseName}.${m.fileExtension}", "url" to fileUrl(c, m.id))
        }
        route("GET", "multimedia/{id}", auth = false) { c -> mediaJson(c, media(c.id(0))) }
        route("GET", "multimedia/{id}/file", auth = false) { c ->
            val m = media(c.id(0))
            Reply(200, Base64.getMimeDecoder().decode(m.data), MIME[m.fileExtension] ?: "application/octet-stream")
        }

        route("POST", "feedback/cards") { c ->
            gson.fromJson(c.body, JsonArray::class.java).map { it.asJsonObject }.forEach {
                addFeedback(c.user, card(it.get("cardId").asLong), it.get("correct").asBoolean, it.get("timestamp").asLong)
            }
            ok("Feedback stored")
        }
        route("POST", "lessons/{id}/test/start") { c ->
            val l = subscribedLesson(c.user, c.id(0))
            if (l.strategy != TEST) throw ApiError(400, "NO_TEST", "This lesson has no test")
            state(c.user, l).apply {
                iteration++
                offerRepeat = iteration < l.numberOfRepeats
                testStartedAt = c.query["time"]?.toLongOrNull() ?: System.currentTimeMillis()
            }
            ok("Test started")
        }
        route("POST", "lessons/{id}/test/finish") { c ->
            val l = subscribedLesson(c.user, c.id(0))
            val result = c.query["result"]
            if (l.strategy != TEST || result !in RESULTS) throw ApiError(400, "NO_TEST", "No test result for this lesson")
            val st = state(c.user, l)
            val answered = feedback.filter { it.userId == c.user.id && it.lessonId == l.id && it.timestamp >= st.testStartedAt }.associateBy { it.cardId }
            st.testCompletion = if (l.cards.isEmpty()) 0 else 100 * answered.values.count { it.correct } / l.cards.size
            st.testResult = result
            if (result in PASSED) st.offerRepeat = false
            ok("Test result stored")
        }
        route("POST", "vouchers/redeem") { c ->
            val v = seed.vouchers.firstOrNull { it.code.equals(c.form["code"]?.trim(), true) } ?: throw ApiError(404, "VOUCHER_INVALID", "Unknown voucher code")
            if (v.usedBy != null) throw ApiError(409, "VOUCHER_USED", "This voucher was redeemed already")
            if (v.courseId in c.user.courses) throw ApiError(409, "ALREADY_SUBSCRIBED", "The course is subscribed already")
            v.usedBy = c.user.id
            c.user.courses.add(course(v.courseId).id)
            ok("Course ${v.courseId} added")
        }

        route("GET", "matches") { c -> matches.filter { it.initiator === c.user || it.opponent === c.user }.map { matchJson(it) } }
        route("GET", "matches/{id}") { c -> matchJson(myMatch(c.user, c.id(0))) }
        route("POST", "matches") { c ->
            val u = c.user
            val name = c.form["opponentName"]?.trim().orEmpty()
            val candidates = users.filter { it !== u && it.knowledgeMatchEnabled }
            val opponent = if (c.form["opponentType"] == "RANDOM") candidates.randomOrNull() ?: throw ApiError(404, "NO_OPPONENT", "Nobody is available for a match")
            else candidates.firstOrNull { name.equals(it.username, true) || name.equals(it.nickName, true) } ?: throw ApiError(404, "USER_NOT_FOUND", "No player with this name")
            val course = subscribed(u, c.form["courseId"]?.toLongOrNull() ?: throw notFound("course"))
            if (course.lessons.none { l -> l.cards.any { card -> card.type != "INFO" } }) throw ApiError(409, "NO_COURSE", "This course has no cards for a match")
            matchJson(newMatch(newId(), course, u, opponent))
        }
        route("POST", "matches/{id}/accept") { c -> matchJson(invitee(c.user, myMatch(c.user, c.id(0))).apply { status = "RUNNING"; lastEdit = System.currentTimeMillis() }) }
        route("POST", "matches/{id}/decline") { c -> matchJson(invitee(c.user, myMatch(c.user, c.id(0))).apply { status = "DECLINED"; lastEdit = System.currentTimeMillis() }) }
        route("POST", "matches/{id}/turns/{turnId}") { c ->
            val m = myMatch(c.user, c.id(0))
            play(m, myTurn(c.user, m, c.id(1)), c.query["correct"] == "true")
            matchJson(m)
        }
        route("POST", "matches/{id}/turns/{turnId}/abort") { c ->
            val m = myMatch(c.user, c.id(0))
            play(m, myTurn(c.user, m, c.id(1)), false)
            matchJson(m)
        }

        route("GET", "skins/{id}", auth = false) { c ->
            val skin = seed.skins.firstOrNull { it.id == c.id(0) } ?: throw notFound("skin")
            val out = ByteArrayOutputStream()
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("skin.properties"))
                zip.write(skin.properties.entries.joinToString("\n") { "${it.key}=${it.value}" }.toByteArray())
                skin.images.forEach { (name, data) -> zip.putNextEntry(ZipEntry(name)); zip.write(Base64.getMimeDecoder().decode(data)) }
            }
            Reply(200, out.toByteArray(), "application/zip")
        }
    }

    companion object {
        const val PREFIX = "/KnowledgePulse/ws/rest/client/3.0/"
        private const val JSON = "application/json; charset=utf-8"
        private const val TEXT = "text/plain; charset=utf-8"
        private const val TEST = "TEST"
        private val OPEN = setOf("INITIALIZED", "RUNNING")
        private val PASSED = setOf("PASS", "TIMEOUT_PASS")
        private val RESULTS = PASSED + setOf("FAIL", "TIMEOUT_FAIL")
        private val CARD_TYPES = setOf("INFO", "VOC", "FILL_IN", "MCSS", "MCMS", "ORDER")
        private val SHA1 = Regex("[0-9a-fA-F]{40}")
        private val MIME = mapOf("png" to "image/png", "jpg" to "image/jpeg", "wav" to "audio/wav", "mp3" to "audio/mpeg", "mp4" to "video/mp4")

        /** Starts a server with fresh seed state on 127.0.0.1; port 0 takes a free port. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): LearningServer =
            LearningServer(port, LearningServer::class.java.getResourceAsStream("seed.json")!!.reader(Charsets.UTF_8).use { it.readText() })

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8080)
            println("Learning server stand-in running at ${server.baseUrl} (API ${server.baseUrl}$PREFIX)")
        }
    }
}
