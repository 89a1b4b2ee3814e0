// Stand-in for the learning server written for this project: the state it holds, as read from seed.json.
package at.sollaria.stubs.server

class Seed {
    var server = ServerSettings()
    var passwordPolicy = PasswordPolicy()
    var users = mutableListOf<User>()
    var avatars = listOf<Avatar>()
    var categories = listOf<Category>()
    var media = mutableListOf<Media>()
    var courses = listOf<Course>()
    var vouchers = listOf<Voucher>()
    var matches = listOf<SeedMatch>()
    var skins = listOf<Skin>()
}

class ServerSettings {
    var serverName = ""
    var version = ""
    var defaultLanguage = "en"
    var defaultSkinId: Long? = null
    var facebookLogin = false
    var moodleLogin = false
    var registration = true
    var verificationRequired = false
    var learning = true
    var knowledgeMatch = true
    var tokenLifetimeHours = 720L
    var matchRounds = 3
    var newUserCourses = listOf<Long>()
}

class PasswordPolicy {
    var minLength = 8
    var text = mapOf<String, String>()
}

class User {
    var id = 0L
    var username = ""
    var email = ""
    /** clear text, seed only; hashed at start */
    var password: String? = null
    var passwordHash = ""
    var nickName: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var avatarId: Long? = null
    var knowledgeMatchEnabled = false
    var verified = true
    var verificationUid: String? = null
    var socialProvider: String? = null
    var deviceToken: String? = null
    var courses = mutableSetOf<Long>()
}

class Avatar { var id = 0L; var name = ""; var multimediaId = 0L }

class Category { var categoryId = 0L; var name = "" }

class Media {
    var id = 0L
    var type = "PICTURE"
    var baseName = ""
    var fileExtension = ""
    var provider: String? = null
    /** the file, base64 */
    var data = ""
}

class Course {
    var id = 0L
    var title = ""
    var description = ""
    var language = "en"
    var categoryId: Long? = null
    var productIdentifier = ""
    var price = 0.0
    var introMultimediaId: Long? = null
    var lessons = mutableListOf<Lesson>()
}

class Lesson {
    var id = 0L
    var courseId = 0L
    var title = ""
    var strategy = "RECALLS_2"
    var numberOfRepeats = 0
    var timeLimit = 0L
    var threshold = 0
    var cards = mutableListOf<Card>()
}

class Card {
    var id = 0L
    var lessonId = 0L
    var type = ""
    var title: String? = null
    var question = ""
    var multimediaId: Long? = null
    var answers = mutableListOf<Answer>()
}

class Answer { var id = 0L; var text = ""; var index = -1; var correct = false }

class Voucher { var code = ""; var courseId = 0L; var usedBy: Long? = null }

class SeedMatch { var matchId = 0L; var courseId = 0L; var initiatorId = 0L; var opponentId = 0L; var accepted = false; var results = listOf<Boolean>() }

class Skin { var id = 0L; var name = ""; var properties = mapOf<String, String>(); var images = mapOf<String, String>() }

class Match(val id: Long, val courseId: Long, val initiator: User, val opponent: User) {
    val turns = mutableListOf<Turn>()
    var status = "INITIALIZED"
    var initiatorScore = 0
    var opponentScore = 0
    var lastEdit = System.currentTimeMillis()
}

class Turn(val id: Long, val round: Int, val userId: Long, val cardId: Long) { var correct: Boolean? = null }

class LessonState { var iteration = 0; var offerRepeat = false; var testStartedAt = 0L; var testCompletion = 0; var testResult: String? = null }

class Feedback(val userId: Long, val cardId: Long, val lessonId: Long, val correct: Boolean, val timestamp: Long)
